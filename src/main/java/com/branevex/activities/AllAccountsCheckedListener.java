/*
 * Handler for the filter drawer's "all accounts" radio button: when it is checked, the personal
 * and business buttons are cleared and the saved filter is set to show both kinds of account.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.branevex.filter.UserViewFilter;

class AllAccountsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final BaseActivity activity;
	final UserViewFilter userViewFilter;
	AllAccountsCheckedListener(BaseActivity activity, UserViewFilter userViewFilter) {
		this.activity = activity;
		this.userViewFilter = userViewFilter;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Clearing a sibling button calls that sibling's listener with false, and such calls do
		// nothing, so the three buttons do not undo each other.
		if (b) {
			activity.rbPersonalAccounts.setChecked(false);
			activity.rbBusinessAccounts.setChecked(false);
			userViewFilter.setShowFlags(activity.context, true, true);
			if (activity.drawerRight != null) {
				// Only while the right drawer is open does a change get logged and flagged, and
				// then the drawer is closed so FilterDrawerToggle.onDrawerClosed reloads the data.
				if (activity.rightDrawerOpen) {
					Bundle params = new Bundle();
					params.putString("Label", "personal/business");
					activity.logEvent("Account Filter", params);
					activity.userViewFilterModified = true;
					activity.drawerLayout.closeDrawer(activity.drawerRight);
				}
			}
		}
	}
}
