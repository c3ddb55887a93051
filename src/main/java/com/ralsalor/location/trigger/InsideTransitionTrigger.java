package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.InsideState;

/**
 * A trigger that fires when the position comes back inside the zone.
 */
public class InsideTransitionTrigger extends TransitionTrigger {
		
	public InsideTransitionTrigger(InsideState is) {
		// Fires on a return to inside, with strict thresholds.
		super(is, true, true);
	}
}
