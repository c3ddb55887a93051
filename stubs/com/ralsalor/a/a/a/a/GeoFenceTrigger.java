// Stand-in for the geofence library under obfuscated names (com.ralsalor.a.a.*).
package com.ralsalor.a.a.a.a;

import com.ralsalor.a.a.a.b;
import com.ralsalor.a.a.e;
import com.ralsalor.a.a.h;

/**
 * Stand-in for the geofence library's fence trigger base: an area, a confidence level and the
 * callback run when the trigger fires.
 */
public abstract class GeoFenceTrigger {

	com.ralsalor.a.a.c confidence;
	b area;
	h callback;
	private Boolean inside;

	public void a(com.ralsalor.a.a.c confidence) {
		this.confidence = confidence;
	}

	public void a(b area) {
		this.area = area;
	}

	public void a(h callback) {
		this.callback = callback;
	}

	/** Whether a move from wasInside (null before the first fix) to isInside fires this trigger. */
	abstract boolean fires(Boolean wasInside, boolean isInside);

	/** Takes a new position, and runs the callback when the trigger fires. */
	public void evaluate(e context) {
		boolean now = area != null && area.contains(context.getPosition().a());
		boolean fire = fires(inside, now);
		inside = now;
		if (fire && callback != null) {
			callback.a(context);
		}
	}
}
