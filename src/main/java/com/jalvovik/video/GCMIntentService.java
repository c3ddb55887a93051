/*
 * Subclass of the GCM base intent service whose callbacks only write to the log: registration,
 * unregistration and error ids are logged as given. A received message has its "message" extra
 * logged. The constructor passes the sender id to the base class.
 */
package com.jalvovik.video;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Same sender id string that MainActivity passes to GCMRegistrar when its registration id is
	 * empty.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e("Device registered: regId", registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMBaseIntentService", "Received message");
		// Only the "message" extra is read; any other extras in the intent are ignored.
		String message = intent.getExtras().getString("message");
		Log.i("Message Returned:", message);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.e("unregistered gcm", registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("error at gcm", errorId);
	}

}
