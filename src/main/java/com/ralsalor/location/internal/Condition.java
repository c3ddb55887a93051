package com.ralsalor.location.internal;

/**
 * A condition evaluated for one trigger configuration.
 */
public abstract class Condition {
	
	private final Trigger trigger;
	
	public Condition(Trigger trigger) {
		if (trigger == null)
			throw new IllegalArgumentException("trigger is null");
		this.trigger = trigger;
	}
	
	public Trigger getTrigger() {
		return trigger;
	}
}
