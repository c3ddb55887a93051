/*
 * Root of these triggers: it keeps the trigger state through Condition and declares update, which
 * is called with each sample and returns whether the trigger fires.
 */
package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.TriggerState;
import com.ralsalor.location.internal.Condition;
import com.ralsalor.location.internal.Trigger;

public abstract class TriggerBase extends Condition {
	
	@Override
	public Trigger getTrigger() {
		return getState();
	}
	
	public TriggerBase(TriggerState state) {
		super(state);
	}

	public TriggerState getState() {
		return (TriggerState)super.getTrigger();
	}
	
	/**
	 * 
	 * @param position
	 * @return Returns whether the trigger fires for this position.
	 */
	public abstract boolean update(LocationSample position);
}
