// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a;

import android.location.Location;

/**
 * Stand-in for the geofence library's circle class (obfuscated name): an area of radius metres
 * around a centre.
 */
public class b {

	private final c center;
	private final double radius;

	public b(c center, double radius) {
		this.center = center;
		this.radius = radius;
	}

	/** Whether the coordinate lies in the circle. */
	public boolean contains(c point) {
		float[] distance = new float[1];
		Location.distanceBetween(center.a(), center.b(), point.a(), point.b(), distance);
		return distance[0] <= radius;
	}
}
