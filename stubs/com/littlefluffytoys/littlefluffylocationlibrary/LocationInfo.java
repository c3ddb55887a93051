// Stand-in for LittleFluffyLocationLibrary, not served.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * Stand-in for LittleFluffyLocationLibrary's LocationInfo: the last location fix the library
 * stored, as sent with its location-changed broadcast.
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String PREFERENCES = "com.littlefluffytoys.littlefluffylocationlibrary";

	public float lastLat;
	public float lastLong;
	/** Time of the last fix, in milliseconds since the epoch; 0 when there was none. */
	public long lastLocationUpdateTimestamp;

	/** Reads the last stored fix. */
	public LocationInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		lastLat = prefs.getFloat("lastLat", 0f);
		lastLong = prefs.getFloat("lastLong", 0f);
		lastLocationUpdateTimestamp = prefs.getLong("lastLocationUpdateTimestamp", 0L);
	}
}
