// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a;

import com.ralsalor.a.a.a.a.GeoFenceTrigger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the geofence library's triggers configuration (obfuscated name): the fence
 * triggers by name.
 */
public class i {

	private final Map<String, GeoFenceTrigger> triggers = new LinkedHashMap<String, GeoFenceTrigger>();

	public Map<String, GeoFenceTrigger> a() {
		return triggers;
	}
}
