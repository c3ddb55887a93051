/*
 * Logout handler that finishes the main activity and then runs callVBLogout in a static web view
 * held by another class.
 */
package com.jalvovik.video;

import android.view.View;

import com.jalvovik.hdfc.HDFCBank;

class LogoutClickListener implements View.OnClickListener {

	final MainActivity activity;

	LogoutClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.finish();

		HDFCBank.webView.loadUrl("javascript:callVBLogout()");
	}

}
