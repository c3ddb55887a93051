/*
 * Fires once when the zone check has held the wanted inside or outside state for at least the
 * zone's dwell time. Each update first re-evaluates the position through checkPosition, then
 * compares the sample time against the time the wanted state began.
 */
package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.TriggerState;
import com.ralsalor.location.internal.Trigger;
import com.ralsalor.location.internal.wifi.zones.DwellZone;

public abstract class DwellTrigger extends PositionCondition {
	
	private Long dwellStart = null;
	private boolean dwellFired = false;
	
	@Override
	public Trigger getTrigger() {
		return getDwellZone();
	}
	
	@Override
	public DwellZone getZoneConfig() {
		return getDwellZone();
	}
	
	@Override
	public TriggerState getState() {
		return getDwellZone();
	}
	
	private final boolean inside;
	
	protected DwellTrigger(DwellZone dwellTrigger, boolean startInside,
			boolean strict) {
		super(dwellTrigger, strict);
		this.inside = startInside;
	}
	
	public DwellZone getDwellZone() {
		return (DwellZone)super.getZoneConfig();
	}
	
	@Override
	public boolean update(LocationSample p) {
		checkPosition(p);

		if (dwellStart == null) {
			// Timing starts only if the wanted state holds now; otherwise the start stays null and
			// the next update tries again.
			dwellStart = isInside() == inside ? p.getTime() : null;
			dwellFired = false;
		} else if (isInside() != inside) {
			// Leaving the wanted state drops the start, so the dwell must be served again in full.
			dwellStart = null;
		} else {
			if (!dwellFired && isInside() == inside) {
				// Example: start 1000, dwell time 5000, so the first sample at 6000 or later
				// fires, and later samples do not until the timer restarts.
				if (p.getTime() - dwellStart >= getDwellZone().getDwellTime()) {
					dwellFired = true;
					return true;
				}
			}
		}
		
		return false;
	}
}
