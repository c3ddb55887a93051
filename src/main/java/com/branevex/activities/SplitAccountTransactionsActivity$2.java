package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks for confirmation before a reminder is sent; the two dialog answers are handled by $2$1 and
 * $2$2.
 */
class SplitAccountTransactionsActivity$2 implements View.OnClickListener {
    final SplitAccountTransactionsActivity activity;

    SplitAccountTransactionsActivity$2(SplitAccountTransactionsActivity account) {
        activity = account;
    }

        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(activity).setMessage("Are you sure you want to send a reminder?").setPositiveButton("Yes", new SplitAccountTransactionsActivity$2$2(this)).setNegativeButton("No", new SplitAccountTransactionsActivity$2$1(this)).show();
        }
        

}
