// Stand-in for Apache Cordova's LOG.
package org.apache.cordova;

import android.util.Log;

/**
 * Stand-in for Apache Cordova's LOG: writes to Android's log.
 */
public class LOG {

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
