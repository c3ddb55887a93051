package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.EnterState;

/**
 * A trigger that fires when the connected access point starts matching.
 */
public class EnterTrigger extends ProximityCondition {
	
	/**
	 * Holds whether the previous sample was near.
	 */
	private boolean entered = false;
	
	public EnterTrigger(EnterState es) {
		super(es);
	}

	@Override
	public boolean update(LocationSample position) {
		final boolean prevEntered = entered;
		
		// Fires once on the first near sample, including the very first sample. It cannot fire
		// again until a sample is not near.
		entered = super.isNear(position);
		
		return !prevEntered && entered;
	}
}
