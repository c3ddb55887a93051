package com.ralsalor.location.api.wifi.triggers;

import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.internal.wifi.zones.ZoneConfig;
import com.ralsalor.wifi.model.AccessPointFilter;

import java.util.List;

/**
 * Configuration of a trigger that fires when the position comes back inside the zone.
 */
public class InsideState extends ZoneConfig {
	
	public InsideState(List<AccessPointFilter> filters, boolean otherNetworksAllowed,
			ScanOptions scanOptions) {
		super(filters, otherNetworksAllowed, scanOptions);
	}
}
