/*
 * Drawer entry handler that logs a "Share" event with source "Menu", calls share() on the
 * activity, and returns true whatever share does.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class ShareDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	ShareDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(DrawerItem item) {
		final Bundle bundle = new Bundle();
    	bundle.putString("source", "Menu");
    	baseActivity.logEvent("Share", bundle);
    	baseActivity.share();
    	return true;
	}
}
