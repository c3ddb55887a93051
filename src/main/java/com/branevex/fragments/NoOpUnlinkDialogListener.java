/*
 * Dialog button handler for the unlinked accounts dialog whose onClick is empty, so pressing the
 * button triggers no action here.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class NoOpUnlinkDialogListener implements DialogInterface.OnClickListener {
    final UnlinkedAccountsDialogFragment unlinkedDialogFragment;

    NoOpUnlinkDialogListener(UnlinkedAccountsDialogFragment unlinkedDialogFragment1) {
        unlinkedDialogFragment = unlinkedDialogFragment1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
