/*
 * Opens EditNeoTransactionActivity for the tapped row. It passes the transaction id found in
 * displayedTransactions at that position, and the simple class name of the fragment's context as
 * the source.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.activities.EditNeoTransactionActivity;

final class TransactionListItemClickListener implements AdapterView.OnItemClickListener {
    final BaseTransactionsFragment transactionsFragment;

    TransactionListItemClickListener(BaseTransactionsFragment transactionsFragment1) {
        transactionsFragment = transactionsFragment1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        Intent intent = new Intent(transactionsFragment.getActivity(), EditNeoTransactionActivity.class);
        // The list position indexes displayedTransactions directly, so that list must hold the
        // same rows, in the same order, as the adapter.
        intent.putExtra("txnId", transactionsFragment.displayedTransactions.get(index).getId());
        intent.putExtra("source", transactionsFragment.context.getClass().getSimpleName());
        // In cashMode, the host activity starts the screen with request code 1,
        // so the result goes to the activity rather than this fragment.
        if (transactionsFragment.cashMode) {
            transactionsFragment.getActivity().startActivityForResult(intent, 1);
        } else {
            // Otherwise the fragment starts the screen and expects no result.
            transactionsFragment.startActivity(intent);
        }
    }
}
