// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a;

/**
 * Stand-in for the geofence library's confidence level (obfuscated name). With LOW a trigger
 * takes each fix as it comes, whatever its accuracy.
 */
public enum c {
	LOW
}
