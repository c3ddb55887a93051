/*
 * Drawer entry handler that logs a "Refer and Earn" event with source "Menu", then opens
 * ReferralInfoActivity via startBaseActivity. Its return value is passed back as the click result.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class ReferralInfoDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	ReferralInfoDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(DrawerItem item) {
		final Bundle bundle = new Bundle();
    	bundle.putString("source", "Menu");
    	baseActivity.logEvent("Refer and Earn", bundle);
    	return baseActivity.startBaseActivity(ReferralInfoActivity.class);
	}
}
