package com.ralsalor.location.internal.wifi.zones;

import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.wifi.model.AccessPointFilter;

import java.util.List;

/**
 * A zone whose trigger fires after the state has held for the dwell time (milliseconds).
 */
public abstract class DwellZone extends ZoneConfig {
	
	private final long dwellTime;
	
	protected DwellZone(List<AccessPointFilter> filters, boolean otherNetworksAllowed,
			ScanOptions scanOptions, long dwellTime) {
		super(filters, otherNetworksAllowed, scanOptions);
		this.dwellTime = dwellTime;
	}
	
	public long getDwellTime() {
		return dwellTime;
	}
}
