/*
 * Confirms unlinking a transaction. It dismisses the dialog, starts UnlinkTransactionTask for the
 * transaction and logs an "Unlink Bill Payment Txn" event right away, before the task finishes.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

import com.branevex.db.model.UserTransaction;

final class UnlinkTransactionListener implements DialogInterface.OnClickListener {
    final UserBillsHistoryFragment fragment;
    final UserTransaction transaction;

    UnlinkTransactionListener(final UserBillsHistoryFragment fragment, final UserTransaction transaction) {
        this.fragment = fragment;
        this.transaction = transaction;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        new UnlinkTransactionTask(fragment).execute(new UserTransaction[] {this.transaction});
        fragment.activity.logEvent("Unlink Bill Payment Txn");
    }
}
