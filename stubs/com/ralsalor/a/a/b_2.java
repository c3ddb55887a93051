// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a;

/**
 * Stand-in for the geofence library's acquisition policy (obfuscated name): holds the geo policy.
 */
public class b_2 {

	com.ralsalor.a.a.a.d geoPolicy;

	public b_2 a(com.ralsalor.a.a.a.d geoPolicy) {
		this.geoPolicy = geoPolicy;
		return this;
	}
}
