/*
 * Listener passed to the client's connect call from connectWLClient. The j overload logs and
 * starts loadVideoUrl, leaving the loading dialog open. The d overload clears ready and dismisses
 * the dialog unless the activity is finishing.
 */
package com.jalvovik.video;

import android.util.Log;

import com.ralsalor.wlclient.a.j;
import com.ralsalor.wlclient.a.k;

/**
 * Connection listener to establish connection with the server
 * 
 */
class ConnectListener implements k {

	final MainActivity activity;

	ConnectListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void a(j response) {
		Log.e("  WLConnection onSuccess :: ", response.d());

		activity.loadVideoUrl(true);
	}

	@Override
	public void a(com.ralsalor.wlclient.a.d response) {
		Log.e(" error WLConnection onFailure :: ", response.d());
		activity.ready = false;
		if (activity.progressDialog != null && !activity.isFinishing()) {
			activity.progressDialog.dismiss();
		}
	}

}
