// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the geofence library's location services configuration (obfuscated name): the
 * acquisition policy, the triggers and the failure callbacks of one acquisition.
 */
public class g {

	b_2 policy;
	i triggers;
	List<a_2> failureCallbacks = new ArrayList<a_2>();

	public void a(b_2 policy) {
		this.policy = policy;
	}

	public void a(i triggers) {
		this.triggers = triggers;
	}

	public void a(List<a_2> failureCallbacks) {
		this.failureCallbacks = failureCallbacks;
	}
}
