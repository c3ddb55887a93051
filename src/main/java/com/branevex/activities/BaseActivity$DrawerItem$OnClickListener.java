package com.branevex.activities;

public interface BaseActivity$DrawerItem$OnClickListener {
	/**
	 * Return true when handled. The drawer click listener then closes the left drawer.
	 */
	boolean onClick(BaseActivity$DrawerItem drawerItem);
}
