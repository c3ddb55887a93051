/*
 * Runs once the user confirms marking all: it closes the dialog and starts MarkReimbursedTask with
 * the transactions listed under the chosen header title.
 */
package com.branevex;

import android.content.DialogInterface;

import com.branevex.db.model.UserTransaction;

import java.util.List;

final class MarkAllConfirmListener implements DialogInterface.OnClickListener {

    final ReimbursableGroupAdapter adapter;
    final String headerKey;

    MarkAllConfirmListener(final ReimbursableGroupAdapter adapter, final String headerKey) {
        this.adapter = adapter;
        this.headerKey = headerKey;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // headerKey is the help icon's tag, so this map must be keyed by the same header titles
        // shown in the list.
        List<UserTransaction> transactions = (List<UserTransaction>) adapter.transactionsByHeader.get(headerKey);
        new MarkReimbursedTask(adapter, transactions).execute();
    }
}
