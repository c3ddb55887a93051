/*
 * Opens EditNeoTransactionActivity for a tapped transfer-in row. It takes the transaction id from
 * the fragment's sectioned adapter and tags the source with the fixed string shown.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;

final class TransferInsTransactionClickListener implements AdapterView.OnItemClickListener {
    final TransferInsTransactionsFragment transferInsFragment;

    TransferInsTransactionClickListener(TransferInsTransactionsFragment transferInsTransactionsFragment1) {
        transferInsFragment = transferInsTransactionsFragment1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(transferInsFragment.getActivity(), EditNeoTransactionActivity.class);
        // getItem receives the raw list position, so what it returns for that position decides
        // which transaction opens.
        intent.putExtra("txnId", transferInsFragment.sectionedAdapter.getItem(i).getId());
        intent.putExtra("source", "TrnasferIns");
        transferInsFragment.startActivity(intent);
    }
}
