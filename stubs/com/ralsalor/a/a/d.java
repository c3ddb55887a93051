// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralsalor.a.a.a.a.GeoFenceTrigger;
import com.ralsalor.a.a.a.f;
import com.ralsalor.a.a.a.h;

/**
 * Stand-in for the geofence library's device (obfuscated name). An acquisition asks Android for
 * location fixes at the policy's interval and runs the fence triggers on each fix; when no
 * location provider can be used, the failure callbacks are told. A new acquisition replaces the
 * one before.
 */
public class d {

	private final Context context;
	private LocationListener listener;

	public d(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public synchronized void a(final g config) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null && listener != null) {
			manager.removeUpdates(listener);
			listener = null;
		}
		String provider = null;
		if (manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			fail(config, "no location provider is enabled");
			return;
		}
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				h position = new h(new com.ralsalor.a.a.a.c(location.getLatitude(), location.getLongitude()),
						(long) location.getAccuracy());
				e deviceContext = new e(position);
				if (config.triggers != null) {
					for (GeoFenceTrigger trigger : config.triggers.a().values()) {
						trigger.evaluate(deviceContext);
					}
				}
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
		long interval = config.policy != null && config.policy.geoPolicy != null ? config.policy.geoPolicy.interval : 60000L;
		try {
			manager.requestLocationUpdates(provider, interval, 0f, listener, Looper.getMainLooper());
		} catch (SecurityException noPermission) {
			listener = null;
			fail(config, "no permission to read the location");
		}
	}

	private static void fail(g config, String message) {
		for (a_2 failure : config.failureCallbacks) {
			if (failure.callback != null) {
				failure.callback.a(new f(message));
			}
		}
	}
}
