package com.ralsalor.location.api.wifi.triggers;

import com.ralsalor.location.internal.wifi.zones.ProximityZone;
import com.ralsalor.wifi.model.AccessPointFilter;

/**
 * Configuration of a trigger that fires when the connected access point starts matching the
 * filter.
 */
public class EnterState extends ProximityZone {
	
	public EnterState(AccessPointFilter filter) {
		super(filter);
	}
}
