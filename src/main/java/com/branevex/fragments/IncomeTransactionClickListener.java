/*
 * Opens the transaction editor when a row in the income transactions list is tapped. It passes the
 * tapped item's id as txnId and "IncomeTransactions" as the source.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;

final class IncomeTransactionClickListener implements AdapterView.OnItemClickListener
{

    final IncomeTransactionsFragment fragment;

    IncomeTransactionClickListener(IncomeTransactionsFragment incometransactionsfragment)
    {
        fragment = incometransactionsfragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
        // The click position indexes headerAdapter directly, so list positions must line up with
        // that adapter's items.
        intent.putExtra("txnId", fragment.headerAdapter.getItem(i).getId());
        intent.putExtra("source", "IncomeTransactions");
        fragment.startActivity(intent);
    }
}
