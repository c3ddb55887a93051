// Stand-in for LittleFluffyLocationLibrary, not served.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for LittleFluffyLocationLibrary's LocationLibrary under its obfuscated name. It asks
 * Android for a location fix at the given interval, stores each fix, and broadcasts it with a
 * LocationInfo extra under the action PREFIX.littlefluffylocationlibrary.LOCATION_CHANGED.
 */
public final class e {

	private static final String TAG = "LocationLibrary";
	private static LocationListener listener;

	private e() {
	}

	/**
	 * Starts the location updates every alarmFrequency milliseconds; fixes older than maximumAge
	 * milliseconds are not taken from the last known location. Throws UnsupportedOperationException
	 * when the device has neither a network nor a GPS location provider.
	 */
	public static synchronized void a(Context context, long alarmFrequency, int maximumAge,
			final String broadcastPrefix) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (manager != null && manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			throw new UnsupportedOperationException("Neither a network nor a GPS location provider is present");
		}
		if (listener != null) {
			manager.removeUpdates(listener);
		}
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				store(app, location, broadcastPrefix);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && System.currentTimeMillis() - last.getTime() <= maximumAge) {
				store(app, last, broadcastPrefix);
			}
			manager.requestLocationUpdates(provider, alarmFrequency, 0f, listener, Looper.getMainLooper());
		} catch (SecurityException noPermission) {
			Log.w(TAG, "no permission to read the location", noPermission);
		}
	}

	static void store(Context context, Location location, String broadcastPrefix) {
		context.getSharedPreferences(LocationInfo.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putFloat("lastLat", (float) location.getLatitude())
				.putFloat("lastLong", (float) location.getLongitude())
				.putLong("lastLocationUpdateTimestamp", location.getTime())
				.apply();
		Intent changed = new Intent(broadcastPrefix + ".littlefluffylocationlibrary.LOCATION_CHANGED");
		changed.setPackage(context.getPackageName());
		changed.putExtra(LocationInfo.class.getName(), new LocationInfo(context));
		context.sendBroadcast(changed);
	}
}
