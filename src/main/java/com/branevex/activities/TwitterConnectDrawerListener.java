/*
 * Drawer entry handler that logs its event with source "Menu", calls connect(2) on the activity
 * and returns true. The parallel listener differs only in its event name and in passing 1.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class TwitterConnectDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	TwitterConnectDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		final Bundle bundle = new Bundle();
		bundle.putString("source", "Menu");
		baseActivity.logEvent("Twitter", bundle);
		baseActivity.connect(2);
		return true;
	}		
}
