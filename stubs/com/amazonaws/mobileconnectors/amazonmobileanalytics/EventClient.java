// Stand-in for AWS Mobile Analytics with obfuscated member names.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

/**
 * Stand-in for AWS Mobile Analytics' EventClient (obfuscated member names). Nothing is sent to
 * Amazon: recorded events are only logged.
 */
public class EventClient {

	/** Creates an event of this name. */
	public AnalyticsEvent a(String name) {
		return new AnalyticsEvent(name);
	}

	/** Records an event: logged at debug level, not sent. */
	public void a(AnalyticsEvent event) {
		Log.d("MobileAnalytics", "event " + event.name + " " + event.attributes);
	}

	/** Submits the recorded events: there is nothing to send. */
	public void a() {
	}
}
