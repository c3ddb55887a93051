package com.branevex.activities;

import android.view.View;

/**
 * Mark as paid opens the same link dialog as mark as received.
 */
class SplitAccountTransactionsActivity$3 implements View.OnClickListener {
    final SplitAccountTransactionsActivity activity;

    SplitAccountTransactionsActivity$3(SplitAccountTransactionsActivity account) {
        activity = account;
    }

    @Override
    public void onClick(View view) {
        activity.setUpLinkDialog();
    }
}
