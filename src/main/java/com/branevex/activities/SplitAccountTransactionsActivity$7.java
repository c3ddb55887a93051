package com.branevex.activities;

import android.content.DialogInterface;

/**
 * The "No" answer to the delete prompt only closes the dialog; the account stays unchanged.
 */
class SplitAccountTransactionsActivity$7 implements DialogInterface.OnClickListener {

            SplitAccountTransactionsActivity$7(SplitAccountTransactionsActivity account) {
                activity = account;
            }
    final SplitAccountTransactionsActivity activity;

            @Override
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                dialog.dismiss();
            }
        
}
