// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a;

/**
 * Stand-in for the geofence library's trigger callback (obfuscated name).
 */
public interface h {

	void a(e context);
}
