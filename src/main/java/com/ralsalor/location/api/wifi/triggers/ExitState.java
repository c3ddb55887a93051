package com.ralsalor.location.api.wifi.triggers;

import com.ralsalor.location.internal.wifi.zones.ProximityZone;
import com.ralsalor.wifi.model.Filter2;

/**
 * Configuration of a trigger that fires when the connected access point stops matching the
 * filter.
 */
public class ExitState extends ProximityZone {
	
	public ExitState(Filter2 filter) {
		super(filter);
	}
}
