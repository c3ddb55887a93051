package com.ralsalor.location.api.wifi.triggers;

import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.internal.wifi.zones.DwellZone;
import com.ralsalor.wifi.model.AccessPointFilter;

import java.util.List;

/**
 * Configuration of a trigger that fires after the position has stayed inside the zone for the
 * dwell time.
 */
public class DwellEnterState extends DwellZone {
	
	public DwellEnterState(List<AccessPointFilter> filters, boolean otherNetworksAllowed,
			ScanOptions scanOptions, long dwellTime) {
		super(filters, otherNetworksAllowed, scanOptions, dwellTime);
	}
}
