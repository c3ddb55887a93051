// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a;

import com.ralsalor.a.a.a.h;

/**
 * Stand-in for the geofence library's device context (obfuscated name): the position that made a
 * trigger fire.
 */
public class e {

	private final h position;

	public e(h position) {
		this.position = position;
	}

	public h getPosition() {
		return position;
	}
}
