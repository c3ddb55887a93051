/*
 * Opens the transaction editor for a tapped ReimbursableAdapter row after tinting it with the
 * primary background color, marking the source as reimbursements.
 */
package com.branevex;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.whizlib.R;

final class ReimbursableItemClickListener implements View.OnClickListener {

    final ReimbursableAdapter adapter;
    final int position;

    ReimbursableItemClickListener(final ReimbursableAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        v.setBackgroundColor(adapter.context.getResources().getColor(R.color.branevex_primary_background));
        Intent intent = new Intent(adapter.context, EditNeoTransactionActivity.class);
        // position is the outer list position captured at bind time; getTransaction subtracts the
        // headers above it to reach the wrapped item.
        intent.putExtra("txnId", adapter.getTransaction(position).getId());
        intent.putExtra("source", "Reimbursements");
        adapter.context.startActivity(intent);
    }
}
