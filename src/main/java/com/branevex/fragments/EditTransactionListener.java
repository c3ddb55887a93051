/*
 * Dialog button that opens the transaction editor for the transaction given at construction,
 * passing its id and the source "UserBill History".
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;

final class EditTransactionListener implements DialogInterface.OnClickListener {
    final UserBillsHistoryFragment fragment;
    final UserTransaction transaction;

    EditTransactionListener(final UserBillsHistoryFragment fragment, final UserTransaction transaction) {
        this.fragment = fragment;
        this.transaction = transaction;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        final Intent intent = new Intent(fragment.activity, EditNeoTransactionActivity.class);
        intent.putExtra("txnId", this.transaction.getId());
        intent.putExtra("source", "UserBill History");
        // Started from the fragment with request code 999, so the result returns to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 999);
    }
}
