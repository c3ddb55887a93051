/*
 * Shows the unlink dialog that the history fragment builds for the transaction given at
 * construction when the view is tapped.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.db.model.UserTransaction;

final class TransactionOptionsClickListener implements View.OnClickListener {
    final UserBillsHistoryFragment fragment;
    final UserTransaction transaction;

    TransactionOptionsClickListener(final UserBillsHistoryFragment fragment, final UserTransaction transaction) {
        this.fragment = fragment;
        this.transaction = transaction;
    }

    @Override
    public final void onClick(final View view) {
        UserBillsHistoryFragment.createUnlinkDialog(fragment, this.transaction).show();
    }
}
