// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a;

/**
 * Stand-in for the geofence library's acquisition failure callback (obfuscated name).
 */
public interface g {

	void a(f error);
}
