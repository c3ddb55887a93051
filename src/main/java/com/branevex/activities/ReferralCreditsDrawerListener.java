/*
 * Drawer entry handler that logs a "Referral Credits" event with source "Menu" and opens
 * MoneyViewCreditsActivity via startBaseActivity. It returns that call's result as the click
 * result.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class ReferralCreditsDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	ReferralCreditsDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(DrawerItem item) {
		final Bundle bundle = new Bundle();
    	bundle.putString("source", "Menu");
    	baseActivity.logEvent("Referral Credits", bundle);
    	return baseActivity.startBaseActivity(MoneyViewCreditsActivity.class);
	}
}
