/*
 * Handles the drawer's About entry. It logs an "About" event tagged with source "Menu", then calls
 * the activity's about() and returns true for the click.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class AboutDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	AboutDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		final Bundle bundle = new Bundle();
		bundle.putString("source", "Menu");
		baseActivity.logEvent("About", bundle);
		baseActivity.about();
		return true;
	}	
}
