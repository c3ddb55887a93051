/*
 * Drawer entry handler that logs a "Settings" event with source "Menu", then calls openSettings()
 * on the activity and returns true for the click.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class SettingsDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	SettingsDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		final Bundle bundle = new Bundle();
		bundle.putString("source", "Menu");
		baseActivity.logEvent("Settings", bundle);
		baseActivity.openSettings();
		return true;
	}		
}
