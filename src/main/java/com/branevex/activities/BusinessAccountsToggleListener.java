/*
 * Forwards a click on its view to rbBusinessAccounts.toggle(), flipping that control the same way
 * the all-accounts listener does for its own.
 */
package com.branevex.activities;

import android.view.View;
import android.view.View.OnClickListener;

class BusinessAccountsToggleListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	BusinessAccountsToggleListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		baseActivity.rbBusinessAccounts.toggle();
	}	
}
