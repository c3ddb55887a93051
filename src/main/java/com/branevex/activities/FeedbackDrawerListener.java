/*
 * Drawer entry handler that logs a "Feedback" event tagged with source "Menu", then calls
 * sendFeedback() on the activity. It reports the click as handled every time.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class FeedbackDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	FeedbackDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		final Bundle bundle = new Bundle();
		bundle.putString("source", "Menu");
		baseActivity.logEvent("Feedback", bundle);
		baseActivity.sendFeedback();
		return true;
	}		
}
