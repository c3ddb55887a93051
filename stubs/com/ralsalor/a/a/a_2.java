// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a;

import com.ralsalor.a.a.a.g;

/**
 * Stand-in for the geofence library's failure callbacks configuration (obfuscated name): the
 * callback told when no location can be had.
 */
public class a_2 {

	g callback;

	public void a(g callback) {
		this.callback = callback;
	}
}
