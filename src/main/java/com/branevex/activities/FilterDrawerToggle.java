/*
 * Drawer listener that keeps the left navigation drawer and the right filter drawer from being
 * open together, and that tracks open state in the activity's drawerOpen and rightDrawerOpen
 * fields. The filter radio listeners set userViewFilterModified and close the right drawer.
 * onDrawerClosed then sees both flags and refreshes the view and reloads data.
 */
package com.branevex.activities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;

import com.branevex.filter.UserViewFilter;

class FilterDrawerToggle extends ActionBarDrawerToggle {
	final BaseActivity activity;
	FilterDrawerToggle(BaseActivity activity, Activity activity1, DrawerLayout drawerLayout, int i, int i1) {
		super(activity1, drawerLayout, i, i1);
		this.activity = activity;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// When the right drawer slides, the base class gets offset 0, so the action-bar indicator
		// only animates for the left drawer. Once that drawer is open, the call is skipped
		// entirely.
		if (drawerView != null && drawerView == activity.drawerRight) {
			if (drawerView != null) {
				if (activity.drawerLayout != null) {
					if (activity.drawerLayout.isDrawerOpen(drawerView)) {
						return;
					}
				}
			}
			super.onDrawerSlide(drawerView, 0);
			return;
		}
		super.onDrawerSlide(drawerView, slideOffset);
	}

	@Override
	public void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
		// This callback fires for both drawers, and the rightDrawerOpen check keeps the reload
		// tied to the right drawer.
		if (activity.drawerRight != null && activity.rightDrawerOpen) {
			activity.rightDrawerOpen = false;
			Log.i("WhizLib", "Forcing data sync: " + UserViewFilter.load(activity.context));
			// A reload happens only when a filter listener set the flag. The flag is then cleared,
			// so a later close without changes does not reload.
			if (activity.userViewFilterModified) {
				activity.refreshView();
				activity.initializeDataAsync();
				activity.userViewFilterModified = false;
			}
		}
		activity.supportInvalidateOptionsMenu();
		activity.drawerOpen = false;
	}

	@Override
	public void onDrawerOpened(View view) {
		super.onDrawerOpened(view);
		// Opening one drawer closes the other, which keeps at most one of them open.
		if (view == activity.drawerView) {
			if (activity.drawerRight != null) {
				if (activity.drawerLayout.isDrawerOpen(activity.drawerRight)) {
					activity.drawerLayout.closeDrawer(activity.drawerRight);
				}
			}
		} else {
			if (view == activity.drawerRight) {
				activity.rightDrawerOpen = true;
				if (activity.drawerView != null) {
					if (activity.drawerLayout.isDrawerOpen(activity.drawerView)) {
						activity.drawerLayout.closeDrawer(activity.drawerView);
					}
				}
				// This resets the indicator after the right drawer opens, matching onDrawerSlide.
				super.onDrawerSlide(activity.drawerRight, 0);
			}
		}
		activity.supportInvalidateOptionsMenu();
		activity.drawerOpen = true;
	}
}
