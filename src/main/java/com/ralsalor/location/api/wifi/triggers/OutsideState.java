package com.ralsalor.location.api.wifi.triggers;

import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.internal.wifi.zones.ZoneConfig;
import com.ralsalor.wifi.model.AccessPointFilter;

import java.util.List;

/**
 * Configuration of a trigger that fires when the position comes back outside the zone.
 */
public class OutsideState extends ZoneConfig {
	
	public OutsideState(List<AccessPointFilter> filters, boolean otherNetworksAllowed,
			ScanOptions scanOptions) {
		super(filters, otherNetworksAllowed, scanOptions);
	}
}
