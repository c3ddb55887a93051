/*
 * Handles a click in the right drawer's filter area that opens account settings. It logs two
 * analytics events, starts AccountSettingsActivity, then closes the right drawer.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

class AccountSettingsDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	AccountSettingsDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public void onClick(View view) {
    	final Bundle bundle1 = new Bundle();
    	bundle1.putString("Action", "Account Settings");
    	// Two events are logged: the first files the action under "Account Filter", the second
    	// records the destination screen with source "filter".
    	baseActivity.logEvent("Account Filter", bundle1);
    	
    	final Bundle bundle2 = new Bundle();
    	bundle2.putString("source", "filter");
    	baseActivity.logEvent("Account Settings", bundle2);
    	
    	final Intent intent = new Intent(baseActivity, AccountSettingsActivity.class);
		baseActivity.startActivity(intent);
		baseActivity.drawerLayout.closeDrawer(baseActivity.drawerRight);
    }
}
