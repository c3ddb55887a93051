// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a.a;

/**
 * Stand-in for the geofence library's enter trigger (obfuscated name): fires when a fix lies in the
 * area and the one before did not.
 */
public class c extends GeoFenceTrigger {

	@Override
	boolean fires(Boolean wasInside, boolean isInside) {
		return isInside && !Boolean.TRUE.equals(wasInside);
	}
}
