// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a;

/**
 * Stand-in for the geofence library's position class (obfuscated name): a coordinate with its
 * accuracy in metres.
 */
public class h {

	private final c coordinate;
	private final long accuracy;

	public h(c coordinate, long accuracy) {
		this.coordinate = coordinate;
		this.accuracy = accuracy;
	}

	public c a() {
		return coordinate;
	}

	public long getAccuracy() {
		return accuracy;
	}
}
