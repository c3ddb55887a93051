/*
 * Handler for the "personal only" filter radio button: when it is checked, the other two buttons
 * are cleared and the filter is set to show personal accounts and hide business ones.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.branevex.filter.UserViewFilter;

class PersonalOnlyCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final BaseActivity activity;
	final UserViewFilter userViewFilter;
	PersonalOnlyCheckedListener(BaseActivity activity, UserViewFilter userViewFilter) {
		this.activity = activity;
		this.userViewFilter = userViewFilter;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		if (b) {
			activity.rbAllAccounts.setChecked(false);
			activity.rbBusinessAccounts.setChecked(false);
			userViewFilter.setShowFlags(activity.context, true, false);
			// Logging, the modified flag and the drawer close apply only while the right drawer is
			// open. The drawer close is what makes onDrawerClosed reload the data.
			if (activity.drawerRight != null) {
				if (activity.rightDrawerOpen) {
					Bundle params = new Bundle();
					params.putString("Label", "personal");
					activity.logEvent("Account Filter", params);
					activity.userViewFilterModified = true;
					activity.drawerLayout.closeDrawer(activity.drawerRight);
				}
			}
		}
	}
}
