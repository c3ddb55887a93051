/*
 * Drawer entry handler that logs its event with source "Menu", then calls connect(1) on the
 * activity and returns true. The sibling connect listener follows the same steps but passes 2.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class FacebookConnectDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	FacebookConnectDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		final Bundle bundle = new Bundle();
		bundle.putString("source", "Menu");
		baseActivity.logEvent("Facebook", bundle);
		baseActivity.connect(1);
		return true;
	}		
}
