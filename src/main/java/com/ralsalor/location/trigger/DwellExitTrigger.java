/*
 * Dwell trigger that fires after staying outside the zone, non-strict matching.
 */
package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.DwellExitState;

public class DwellExitTrigger extends DwellTrigger {

	public DwellExitTrigger(DwellExitState des) {
		super(des, false, false);
	}

}
