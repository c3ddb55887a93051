/*
 * Dialog button handler for the unlinked accounts dialog that simply dismisses the dialog; it
 * keeps a fragment field but never reads it here.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class DismissUnlinkDialogListener implements DialogInterface.OnClickListener {
    final UnlinkedAccountsDialogFragment unlinkedDialogFragment;

    DismissUnlinkDialogListener(UnlinkedAccountsDialogFragment unlinkedDialogFragment1) {
        unlinkedDialogFragment = unlinkedDialogFragment1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
