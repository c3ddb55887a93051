// Stand-in for AWS Mobile Analytics with obfuscated member names.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

/**
 * Stand-in for AWS Mobile Analytics' MobileAnalyticsManager (obfuscated member names). It records
 * nothing and reaches no server.
 */
public class MobileAnalyticsManager {

	private static MobileAnalyticsManager instance;

	private final EventClient eventClient = new EventClient();
	private final SessionClient sessionClient = new SessionClient();

	/** The manager for this app id and identity pool. */
	public static synchronized MobileAnalyticsManager a(Context context, String appId, String identityPoolId) {
		if (instance == null) {
			instance = new MobileAnalyticsManager();
		}
		return instance;
	}

	public EventClient a() {
		return eventClient;
	}

	public SessionClient b() {
		return sessionClient;
	}
}
