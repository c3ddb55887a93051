/*
 * Bases a trigger on a single access point: the sample's accuracy point must be present and pass
 * the proximity zone's filter.
 */
package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.TriggerState;
import com.ralsalor.location.internal.Trigger;
import com.ralsalor.location.internal.wifi.zones.ProximityZone;

public abstract class ProximityCondition extends TriggerBase {
	
	@Override
	public Trigger getTrigger() {
		return getZoneConfig();
	}
	
	@Override
	public TriggerState getState() {
		return getZoneConfig();
	}
	
	public ProximityCondition(TriggerState state) {
		super(state);
	}

	public ProximityZone getZoneConfig() {
		return (ProximityZone)super.getState();
	}
	
	protected boolean isNear(LocationSample position) {
		// A sample with no accuracy point is never near, and the filter is not consulted.
		return position.getAccuracy() != null &&
				getZoneConfig().getFilter().matches(position.getAccuracy());
	}
}
