/*
 * Drawer menu handler that logs a "Cash" event with source "Menu", then opens the cash
 * transactions screen and returns what startBaseActivity reports.
 */
package com.branevex.activities;

import android.os.Bundle;

class CashMenuItemClickListener implements BaseActivity.DrawerItem.OnClickListener{
	final BaseActivity activity;
	CashMenuItemClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onClick(BaseActivity.DrawerItem drawerItem) {
		Bundle params = new Bundle();
		params.putString("source", "Menu");
		activity.logEvent("Cash", params);
		return activity.startBaseActivity(com.branevex.activities.CashTransactionsActivity.class);
	}
}
