package com.ralsalor.location.trigger;

import com.ralsalor.location.internal.wifi.zones.ZoneConfig;

/**
 * A trigger that fires when the inside state returns to the given state
 * after having left it.
 */
abstract class TransitionTrigger extends PositionCondition {
	
	/**
	 * Set while the state differs from the target. The next sample back in the target state fires
	 * once and clears it.
	 */
	private boolean fired;
	private final boolean inside;
	
	public TransitionTrigger(ZoneConfig trigger, boolean startInside,
			boolean strict) {
		super(trigger, strict);
		this.inside = startInside;
	}
	
	@Override
	public boolean update(LocationSample position) {
		checkPosition(position);
		
		// With target inside, samples in, out, in fire only on the third.
		if (isInside() != inside) {
			fired = true;
			return false;
		}
		else if (fired && isInside() == inside) {
			fired = false;
			return true;
		} else {
			return false;
		}
	}
}
