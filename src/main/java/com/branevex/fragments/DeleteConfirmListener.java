/*
 * Delete button of the snapshot confirmation dialog: it dismisses the dialog, then has the history
 * fragment held by the owning click listener delete the snapshot.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteSnapshotClickListener listener;

    DeleteConfirmListener(final DeleteSnapshotClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        UserBillsHistoryFragment.deleteSnapshot(listener.fragment);
    }
}
