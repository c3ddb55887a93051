package com.branevex.activities;

import android.content.DialogInterface;

/**
 * The OK button of the pending-balance alert only closes it; the account is not deleted.
 */
class SplitAccountTransactionsActivity$6 implements DialogInterface.OnClickListener {
	    final SplitAccountTransactionsActivity activity;
	    
	    SplitAccountTransactionsActivity$6(SplitAccountTransactionsActivity account) {
	        activity = account;
	    }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
}
