/*
 * Cancel button for the budget dialog. It closes the dialog, logs a "Set Budget" event marked
 * Cancelled with the dialog's source, then hides the soft keyboard.
 */
package com.branevex.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final SetBudgetDialogFragment fragment;

    CancelClickListener(SetBudgetDialogFragment budgetDialogFragment) {
        fragment = budgetDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final BaseActivity activity = (BaseActivity) fragment.getActivity();
        if (null != activity) {
        	Bundle params = new Bundle();
            params.putString("Action", "Cancelled");
            params.putString("source", fragment.source);
            // -1 is logged in place of an entered amount because nothing was saved.
            params.putInt("amount", -1);
            activity.logEvent("Set Budget", params);
        }
        Utils.hideSoftKeyboard((BaseActivity) fragment.getActivity());
    }
}
