// Stand-in for the GCM client helper library (gcm.jar), not served.
package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client helper library's GCMRegistrar under its obfuscated member names.
 * There is no GCM service here: registering reaches no server and gives no registration id, so the
 * stored id stays empty unless a REGISTRATION broadcast brought one.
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

	/** Asks GCM for a registration id for these senders: no service answers, so none comes. */
	public static void a(Context context, String... senderIds) {
	}
}
