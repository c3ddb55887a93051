/*
 * Drawer entry handler that logs a "Split Groups" event with source "Menu" and opens
 * SplitGroupsActivity via startBaseActivity. It passes that call's result back as the click
 * outcome.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class SplitGroupsDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	SplitGroupsDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(DrawerItem item) {
		final Bundle bundle = new Bundle();
    	bundle.putString("source", "Menu");
    	baseActivity.logEvent("Split Groups", bundle);
    	return baseActivity.startBaseActivity(SplitGroupsActivity.class);
	}
}
