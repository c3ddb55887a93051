/*
 * Drawer entry handler that logs "Refresh SMS", then builds a dialog with
 * createDialogForRefreshSms() and shows it before returning true. A new dialog is built on every
 * click.
 */
package com.branevex.activities;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class RefreshSmsDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	RefreshSmsDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		baseActivity.logEvent("Refresh SMS");
		baseActivity.createDialogForRefreshSms().show();
		return true;
	}		
}
