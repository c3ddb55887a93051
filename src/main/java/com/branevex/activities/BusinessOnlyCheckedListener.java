/*
 * Handler for the "business only" filter radio button: when it is checked, the other two buttons
 * are cleared and the filter is set to hide personal accounts and show business ones.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.branevex.filter.UserViewFilter;

class BusinessOnlyCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final BaseActivity activity;
	final UserViewFilter userViewFilter;
	BusinessOnlyCheckedListener(BaseActivity activity, UserViewFilter userViewFilter) {
		this.activity = activity;
		this.userViewFilter = userViewFilter;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		if (b) {
			activity.rbAllAccounts.setChecked(false);
			activity.rbPersonalAccounts.setChecked(false);
			userViewFilter.setShowFlags(activity.context, false, true);
			// A change made while the right drawer is closed is saved but not flagged as modified,
			// so closing the drawer does not trigger a reload for it.
			if (activity.drawerRight != null) {
				if (activity.rightDrawerOpen) {
					Bundle params = new Bundle();
					params.putString("Label", "business");
					activity.logEvent("Account Filter", params);
					activity.userViewFilterModified = true;
					activity.drawerLayout.closeDrawer(activity.drawerRight);
				}
			}
		}
	}
}
