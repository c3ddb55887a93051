/*
 * Cancel button of the delete-snapshot confirmation dialog; it only dismisses the dialog and
 * leaves the snapshot untouched.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteSnapshotClickListener listener;

    DeleteCancelListener(final DeleteSnapshotClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
