/*
 * Forwards a click on its view to rbPersonalAccounts.toggle(), flipping that control as if it had
 * been tapped directly.
 */
package com.branevex.activities;

import android.view.View;
import android.view.View.OnClickListener;

class PersonalAccountsToggleListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	PersonalAccountsToggleListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		baseActivity.rbPersonalAccounts.toggle();
	}
}
