package com.branevex.activities;

import android.view.View;
import android.widget.AdapterView;

class BaseActivity$DrawerItemClickListener implements AdapterView.OnItemClickListener {
	final BaseActivity activity;

	BaseActivity$DrawerItemClickListener(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseActivity$DrawerItem drawerItem = (BaseActivity$DrawerItem) parent.getAdapter().getItem(position);
		// A true result also closes the left drawer. DrawerItem.onClick has already closed all
		// drawers whenever a listener exists.
		if (drawerItem.onClick()) {
			activity.drawerLayout.closeDrawer(activity.drawerView);
		}
	}
}
