package com.branevex.dialog;

import android.content.DialogInterface;

/**
 * Passing this no-op to setPositiveButton is what creates the SET button at all.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
    final SetBudgetDialogFragment fragment;

    PositiveClickListener(SetBudgetDialogFragment budgetDialogFragment) {
        fragment = budgetDialogFragment;
    }

    // the button's click handling is replaced in onStart of the fragment
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
