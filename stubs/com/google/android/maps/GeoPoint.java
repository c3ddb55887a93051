// Stand-in for the Google Maps API v1 add-on (maps.jar), not served.
package com.google.android.maps;

/**
 * Stand-in for the Google Maps API v1 GeoPoint: a latitude and longitude in microdegrees.
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
