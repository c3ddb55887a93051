package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.ExitState;

/**
 * A trigger that fires when the connected access point stops matching.
 */
public class ExitTrigger extends ProximityCondition {
	
	private boolean exited = false;
	
	public ExitTrigger(ExitState es) {
		super(es);
	}

	@Override
	public boolean update(LocationSample position) {
		final boolean prevExited = exited;
		
		// exited actually holds whether the sample is near. The trigger fires when a near sample
		// is followed by one that is not.
		exited = super.isNear(position);
		
		return prevExited && !exited;
	}
}
