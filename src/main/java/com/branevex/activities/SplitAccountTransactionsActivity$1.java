package com.branevex.activities;

import android.view.View;

/**
 * Forwards the floating add button to addTxn, which ignores the view passed to it.
 */
class SplitAccountTransactionsActivity$1 implements View.OnClickListener {
	    final SplitAccountTransactionsActivity activity;
	    
	    SplitAccountTransactionsActivity$1(SplitAccountTransactionsActivity account) {
	        activity = account;
	    }

	           @Override
	           public void onClick(View view) {
	               activity.addTxn(null);
	           }
	    
}
