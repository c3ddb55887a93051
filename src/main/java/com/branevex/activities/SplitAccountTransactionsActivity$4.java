package com.branevex.activities;

import android.view.View;

/**
 * Mark as received opens the same link dialog as mark as paid.
 */
class SplitAccountTransactionsActivity$4 implements View.OnClickListener {

            SplitAccountTransactionsActivity$4(SplitAccountTransactionsActivity account) {
                activity = account;
            }
    final SplitAccountTransactionsActivity activity;

            @Override
            public void onClick(View view) {
                activity.setUpLinkDialog();
            }
        
}
