/*
 * Opens the transaction editor for a tapped row of a ReimbursableGroupAdapter, tinting the row
 * with the primary background color first.
 */
package com.branevex;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.whizlib.R;

final class GroupItemClickListener implements View.OnClickListener {

    final ReimbursableGroupAdapter adapter;
    final int position;

    GroupItemClickListener(final ReimbursableGroupAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        v.setBackgroundColor(adapter.context.getResources().getColor(R.color.branevex_primary_background));
        Intent intent = new Intent(adapter.context, EditNeoTransactionActivity.class);
        // position is the outer list position captured at bind time; getTransaction skips the
        // headers before it to find the wrapped item.
        intent.putExtra("txnId", adapter.getTransaction(position).getId());
        intent.putExtra("source", "Reimbursements");
        adapter.context.startActivity(intent);
    }
}
