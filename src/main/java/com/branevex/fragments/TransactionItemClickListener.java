/*
 * Opens the editor for one transaction from the latest-transactions list after logging the tap.
 * The transaction is captured when the row is bound. Only its id is passed on, so the editor looks
 * it up by "txnId".
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;

final class TransactionItemClickListener implements View.OnClickListener {

    final PeriodCategoryFragment fragment;
    final UserTransaction transaction;

    TransactionItemClickListener(PeriodCategoryFragment periodCategoryFragment, UserTransaction t) {
        fragment = periodCategoryFragment;
        transaction = t;
    }

    @Override
    public final void onClick(View view) {
        ((BaseActivity) fragment.context).logEvent("Touch Latest Transactions");
        Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
        intent.putExtra("txnId", transaction.getId());
        // The host activity's simple class name is sent as "source", so the editor can tell which
        // screen opened it.
        intent.putExtra("source", fragment.getActivity().getClass().getSimpleName());
        fragment.startActivity(intent);
    }
}
