/*
 * Dialog button handler for the split personal details screen. It closes the dialog and does
 * nothing else, and it never touches the fragment it holds.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class DismissPersonalDetailsDialogListener implements DialogInterface.OnClickListener {
    final SplitPersonalDetailsFragment personalDetailsFragment;

    DismissPersonalDetailsDialogListener(SplitPersonalDetailsFragment splitPersonalDetailsFragment1) {
        personalDetailsFragment = splitPersonalDetailsFragment1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
