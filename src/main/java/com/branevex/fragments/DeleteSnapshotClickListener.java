/*
 * Asks for confirmation before deleting the selected bill's payment snapshot. It shows a dialog
 * whose Delete button hands off to DeleteConfirmListener and whose Cancel button hands off to
 * DeleteCancelListener.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.view.View;

final class DeleteSnapshotClickListener implements View.OnClickListener {
    final UserBillsHistoryFragment fragment;

    DeleteSnapshotClickListener(final UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder(fragment.getActivity());
        alertDialog$Builder.setTitle("Delete Snapshot");
        alertDialog$Builder.setMessage("The snapshot will be permanently deleted and cannot be recovered.");
        // Both buttons receive this listener, and the confirm side reaches the fragment through
        // it.
        alertDialog$Builder.setPositiveButton("Delete", new DeleteConfirmListener(this));
        alertDialog$Builder.setNegativeButton("Cancel", new DeleteCancelListener(this));
        alertDialog$Builder.show();
    }
}
