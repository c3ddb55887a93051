// Stand-in for the GCM client helper library (gcm.jar), not served.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the GCM client helper library's GCMRegistrar under its obfuscated member names.
 * There is no GCM server here: registering answers as the service does, with a REGISTRATION broadcast
 * to the app carrying a new registration id, which GCMBaseIntentService stores.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Checks that the device can use GCM: nothing to check here. */
	public static void a(Context context) {
	}

	/** Checks the manifest entries GCM needs: nothing to check here. */
	public static void b(Context context) {
	}

	/** The stored registration id, or "" when there is none. */
	public static String d(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	/** Stores the registration id that GCM sent, as the library does before onRegistered. */
	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).apply();
	}

	/** Asks GCM for a registration id for these senders: the answer is a new id, broadcast to the app. */
	public static void a(Context context, String... senderIds) {
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra("registration_id", UUID.randomUUID().toString().replace("-", "")));
	}
}
