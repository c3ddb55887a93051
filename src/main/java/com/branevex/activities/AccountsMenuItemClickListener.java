/*
 * Drawer menu handler that logs an "Accounts" event with source "Menu", then opens the
 * all-accounts details screen and returns what startBaseActivity reports.
 */
package com.branevex.activities;

import android.os.Bundle;

class AccountsMenuItemClickListener implements BaseActivity.DrawerItem.OnClickListener {
	final BaseActivity activity;
	AccountsMenuItemClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onClick(BaseActivity.DrawerItem drawerItem) {
		Bundle params = new Bundle();
		params.putString("source", "Menu");
		activity.logEvent("Accounts", params);
		return activity.startBaseActivity(com.branevex.activities.AllAccountDetailsActivity.class);
	}
}
