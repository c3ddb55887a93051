/*
 * Asks for confirmation before marking every transaction under a group header as reimbursed.
 */
package com.branevex;

import android.app.AlertDialog;
import android.view.View;

final class MarkAllClickListener implements View.OnClickListener {

    final ReimbursableGroupAdapter adapter;

    MarkAllClickListener(final ReimbursableGroupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // The tag is the header title set in ReimbursableGroupAdapter.onBindViewHolder, later used
        // as the key into transactionsByHeader.
        final String key = (String) v.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage("Are you sure you want to mark all transactions as reimbursed");
        builder.setPositiveButton("Ok", new MarkAllConfirmListener(adapter, key));
        builder.setNegativeButton("Cancel", new DismissDialogListener(adapter));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
