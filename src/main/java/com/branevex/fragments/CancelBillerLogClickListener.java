/*
 * Logs an Add Biller analytics event with the action Cancelled and the dialog's source, then
 * cancels the biller-type dialog.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;

final class CancelBillerLogClickListener implements DialogInterface.OnClickListener {
    final SelectBillerTypeDialog dialog;

    CancelBillerLogClickListener(SelectBillerTypeDialog selectBillerTypeDialog) {
        dialog = selectBillerTypeDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Bundle bundle = new Bundle();
        bundle.putString("Action", "Cancelled");
        // The source is copied from the dialog as it stands and may be null.
        bundle.putString("source", dialog.source);
        ((BaseActivity) dialog.getActivity()).logEvent("Add Biller", bundle);
        // The event is logged before the cancel.
        dialogInterface.cancel();
    }
}
