/*
 * Click handler for the main activity's back image; tapping it only finishes that activity.
 */
package com.jalvovik.video;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final MainActivity activity;

	BackClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.finish();
	}

}
