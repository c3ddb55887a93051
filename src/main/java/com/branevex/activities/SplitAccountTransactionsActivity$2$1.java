package com.branevex.activities;

import android.content.DialogInterface;

/**
 * The "No" answer to the reminder prompt only closes the dialog; no reminder is sent.
 */
class SplitAccountTransactionsActivity$2$1 implements DialogInterface.OnClickListener {
        final SplitAccountTransactionsActivity$2 outer;

        SplitAccountTransactionsActivity$2$1(SplitAccountTransactionsActivity$2 sendreminderbtnonclicklistener) {
            outer = sendreminderbtnonclicklistener;
        }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
}
