// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a.a;

/**
 * Stand-in for the geofence library's exit trigger (obfuscated name): fires when a fix lies
 * outside the area and the one before lay in it.
 */
public class d extends GeoFenceTrigger {

	@Override
	boolean fires(Boolean wasInside, boolean isInside) {
		return !isInside && Boolean.TRUE.equals(wasInside);
	}
}
