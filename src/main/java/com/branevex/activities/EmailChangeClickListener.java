/*
 * Click handler for the change-email control: it first closes the left drawer if it is open, then
 * either shows the email-change prompt or, when offline, a connection dialog.
 */
package com.branevex.activities;

import android.view.View;

import com.branevex.Utils;
import com.branevex.dialog.ConnectionDialogFragment;

class EmailChangeClickListener implements View.OnClickListener {
	final BaseActivity activity;
	EmailChangeClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Either value can be null when the screen has no left drawer, and then the close step is
		// skipped.
		if (activity.drawerLayout != null && activity.drawerView != null) {
			if (activity.drawerLayout.isDrawerOpen(activity.drawerView)) {
				activity.drawerLayout.closeDrawer(activity.drawerView);
			}
		}
		if (Utils.isOnline(activity)) {
			activity.promptForEmailChange();
			activity.logEvent("Touch Change Email");
		} else {
			ConnectionDialogFragment connectionDialogFragment = new ConnectionDialogFragment();
			connectionDialogFragment.setNegativeListener(new ConnectionDialogClickListener(this));
			connectionDialogFragment.show(activity.getSupportFragmentManager(), "connection-dialog");
		}
	}
}
