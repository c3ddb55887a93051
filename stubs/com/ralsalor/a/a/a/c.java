// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a;

/**
 * Stand-in for the geofence library's coordinate class (obfuscated name): a latitude and longitude
 * in degrees.
 */
public class c {

	private final double latitude;
	private final double longitude;

	public c(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Latitude in degrees. */
	public double a() {
		return latitude;
	}

	/** Longitude in degrees. */
	public double b() {
		return longitude;
	}
}
