package com.ralsalor.location.internal.wifi.zones;

import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.api.wifi.triggers.TriggerState;
import com.ralsalor.wifi.model.AccessPointFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone given by the visible networks: each filter must match a visible network and, unless
 * other networks are allowed, each visible network must match a filter.
 */
public abstract class ZoneConfig extends TriggerState {
	
	private final List<AccessPointFilter> filters;
	private final boolean otherNetworksAllowed;
	private final ScanOptions scanOptions;
	
	protected ZoneConfig(List<AccessPointFilter> filters, boolean otherNetworksAllowed,
			ScanOptions scanOptions) {
		this.filters = filters == null ? new ArrayList<AccessPointFilter>() : new ArrayList<AccessPointFilter>(filters);
		this.otherNetworksAllowed = otherNetworksAllowed;
		this.scanOptions = scanOptions;
	}
	
	public List<AccessPointFilter> getFilters() {
		return filters;
	}
	
	public boolean allowsOtherNetworks() {
		return otherNetworksAllowed;
	}
	
	public ScanOptions getScanOptions() {
		return scanOptions;
	}
}
