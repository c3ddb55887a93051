package com.ralsalor.location.internal.wifi.zones;

import com.ralsalor.location.api.wifi.triggers.TriggerState;
import com.ralsalor.wifi.model.AccessPointFilter;

/**
 * A zone given by the connected access point: the device is near while the connected access point
 * matches the filter.
 */
public abstract class ProximityZone extends TriggerState {
	
	private final AccessPointFilter filter;
	
	protected ProximityZone(AccessPointFilter filter) {
		if (filter == null)
			throw new IllegalArgumentException("filter is null");
		this.filter = filter;
	}
	
	public AccessPointFilter getFilter() {
		return filter;
	}
}
