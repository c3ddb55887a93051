// Stand-in for the Google Maps API v1 add-on (maps.jar), not served.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Google Maps API v1 Overlay: something drawn over a MapView, told of taps on the
 * map.
 */
public class Overlay {

	/** Draws this overlay; returns true to be drawn again at once. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	/** A tap on the map at point; returns true when this overlay handled it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
