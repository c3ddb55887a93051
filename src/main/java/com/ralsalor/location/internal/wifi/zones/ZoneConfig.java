package com.ralsalor.location.internal.wifi.zones;

import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.api.wifi.triggers.TriggerState;
import com.ralsalor.wifi.model.Filter2;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone given by the visible networks: each filter must match a visible network and, unless
 * other networks are allowed, each visible network must match a filter.
 */
public abstract class ZoneConfig extends TriggerState {
	
	private final List<Filter2> filters;
	private final boolean otherNetworksAllowed;
	private final ScanOptions scanOptions;
	
	protected ZoneConfig(List<Filter2> filters, boolean otherNetworksAllowed,
			ScanOptions scanOptions) {
		this.filters = filters == null ? new ArrayList<Filter2>() : new ArrayList<Filter2>(filters);
		this.otherNetworksAllowed = otherNetworksAllowed;
		this.scanOptions = scanOptions;
	}
	
	public List<Filter2> getFilters() {
		return filters;
	}
	
	public boolean allowsOtherNetworks() {
		return otherNetworksAllowed;
	}
	
	public ScanOptions getScanOptions() {
		return scanOptions;
	}
}
