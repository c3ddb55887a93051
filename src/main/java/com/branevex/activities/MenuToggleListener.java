/*
 * Menu button listener whose click calls toggleNavigationDrawer() on the activity. The button and
 * label are handed to the MenuItemListener superclass.
 */
package com.branevex.activities;

import android.view.View;

import com.branevex.activities.BaseActivity.MenuItemListener;

class MenuToggleListener extends MenuItemListener {
	
	final BaseActivity baseActivity;
	
	MenuToggleListener(final BaseActivity baseActivity, final View button, final String menuLabel) {
		super(button, menuLabel);
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(final View v) {
		baseActivity.toggleNavigationDrawer();
	}
}
