package com.branevex.activities;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

/**
 * Asks before clearing all data; the dialog's OK is ClearDataConfirmListener.
 */
class ClearDataDrawerListener implements OnClickListener {

	final BaseActivity baseActivity;

	ClearDataDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		baseActivity.logEvent("Clear Data");
		baseActivity.showClearDataDialog();
		return true;
	}
}
