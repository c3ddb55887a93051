/*
 * Decides whether a sample lies inside a zone by matching its scan entries against the zone's
 * access-point filters, and stores the answer for subclasses. Subclasses call checkPosition on
 * each update, then read isInside; in strict mode the stored answer also feeds into the next
 * check.
 */
package com.ralsalor.location.trigger;

import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.wifi.model.AccessPointFilter;
import com.ralsalor.location.api.wifi.triggers.TriggerState;
import com.ralsalor.location.internal.Trigger;
import com.ralsalor.location.internal.wifi.ScanEntry;
import com.ralsalor.location.internal.wifi.zones.ZoneConfig;

import java.util.List;

abstract class PositionCondition extends TriggerBase {
	
	@Override
	public Trigger getTrigger() {
		return getZoneConfig();
	}
	
	@Override
	public TriggerState getState() {
		return getZoneConfig();
	}
	
	private boolean satisfied;
	private final boolean strict;
	
	public PositionCondition(ZoneConfig config, boolean strict) {
		super(config);
		this.strict = strict;
	}
	
	public ZoneConfig getZoneConfig() {
		return (ZoneConfig)super.getState();
	}
	
	/**
	 * Returns whether filter f matches any entry. In strict mode while not already inside, MEDIUM
	 * options skip entries below signal 50 and HIGH below 80; once inside, every entry counts, so
	 * a weaker signal keeps the zone satisfied.
	 */
	private static boolean anyScanMatches(AccessPointFilter f, LocationSample sample,
			ScanOptions s, boolean useStrict, boolean initValue) {
		boolean result = false;
		for (ScanEntry r : sample.getScanResults()) {
			/*
			 * In strict mode, require a minimum signal strength
			 * for the configured scan option.
			 */
			if (!useStrict || initValue
					|| (s != ScanOptions.MEDIUM || r.getSignalStrength() >= 50)
					&& (s != ScanOptions.HIGH || r.getSignalStrength() >= 80)) {
				if (f.matches(r)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private static boolean matchesAnyFilter(ScanEntry r, List<AccessPointFilter> filters) {
		boolean result = false;
		for (AccessPointFilter filter : filters) {
			if (filter.matches(r)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/*
	 * Unless other networks are allowed, every visible network must match a
	 * filter; then every filter must match a visible network.
	 */
	protected void checkPosition(LocationSample position) {
		if (position == null)
			throw new IllegalArgumentException("position is null");

		// When other networks are not allowed, one entry that matches no filter puts the position
		// outside.
		if (!getZoneConfig().allowsOtherNetworks()) {
			for (ScanEntry result : position.getScanResults()) {
				if (!matchesAnyFilter(result, getZoneConfig().getFilters())) {
					satisfied = false;
					return;
				}
			}
		}
		for (AccessPointFilter f : getZoneConfig().getFilters()) {
			// Every filter needs at least one matching entry; the current satisfied value is
			// passed so strict thresholds relax while inside.
			if (!anyScanMatches(f, position, getZoneConfig().getScanOptions(), strict, this.satisfied)) {
				satisfied = false;
				return;
			}
		}
		// With no filters, this is reached when other networks are allowed or the scan has no
		// entries.
		satisfied = true;
	}
	
	protected boolean isInside() {
		return satisfied;
	}
}
