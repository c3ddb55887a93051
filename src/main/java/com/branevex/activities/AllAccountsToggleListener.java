/*
 * Forwards a click on its view to rbAllAccounts.toggle(), so tapping the attached view flips that
 * control as if it had been tapped directly.
 */
package com.branevex.activities;

import android.view.View;
import android.view.View.OnClickListener;

class AllAccountsToggleListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	AllAccountsToggleListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(final View v) {
		baseActivity.rbAllAccounts.toggle();
	}	
}
