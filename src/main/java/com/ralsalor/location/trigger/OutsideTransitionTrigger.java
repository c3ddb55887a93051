package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.OutsideState;

/**
 * A trigger that fires when the position comes back outside the zone.
 */
public class OutsideTransitionTrigger extends TransitionTrigger {
		
	public OutsideTransitionTrigger(OutsideState os) {
		// Fires on a return to outside, with strict thresholds.
		super(os, false, true);
	}
}
