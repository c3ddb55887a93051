// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a;

/**
 * Stand-in for the geofence library's acquisition error (obfuscated name): why no location could
 * be had.
 */
public class f {

	private final String message;

	public f(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
