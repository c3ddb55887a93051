/*
 * Drawer entry handler for export. It logs an "Export" event with source "Menu", then calls
 * launchExport() on the activity and returns true to mark the click handled.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class ExportDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	ExportDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		final Bundle bundle = new Bundle();
		bundle.putString("source", "Menu");
		baseActivity.logEvent("Export", bundle);
		baseActivity.launchExport();
		return true;
	}		
}
