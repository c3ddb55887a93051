/*
 * Button handler for a split group dialog that only closes the dialog; it never reads the fragment
 * it holds.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class DismissSplitDialogListener implements DialogInterface.OnClickListener {
    final SplitNewGroupFragment splitFragment;

    DismissSplitDialogListener(SplitNewGroupFragment splitFragment1) {
        splitFragment = splitFragment1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
