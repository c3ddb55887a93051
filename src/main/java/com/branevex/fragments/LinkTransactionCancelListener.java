/*
 * Handles the negative button of LinkTransactionDialog. It cancels the dialog, then logs a
 * "Split/Loan Link Txn" event with Action "Cancelled" and the dialog's source field.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;

final class LinkTransactionCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final LinkTransactionDialog dialog;

    LinkTransactionCancelListener(LinkTransactionDialog linktransactiondialog)
    {
        dialog = linktransactiondialog;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // cancel() rather than dismiss() also triggers any cancel listener set on the dialog
        // before it closes.
        dialoginterface.cancel();
        Bundle bundle = new Bundle();
        bundle.putString("Action", "Cancelled");
        bundle.putString("source", dialog.source);
        ((BaseActivity)dialog.getActivity()).logEvent("Split/Loan Link Txn", bundle);
    }
}
