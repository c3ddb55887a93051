// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a;

/**
 * Stand-in for the geofence library's geo acquisition policy (obfuscated name): how often a
 * location fix is asked for.
 */
public class d {

	/** Milliseconds between fixes. */
	public final long interval;

	private d(long interval) {
		this.interval = interval;
	}

	/** The live tracking policy: a fix every minute. */
	public static d a() {
		return new d(60000L);
	}
}
