/*
 * Dwell trigger that fires after staying inside the zone, strict matching.
 */
package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.DwellEnterState;

public class DwellEnterTrigger extends DwellTrigger {

	public DwellEnterTrigger(DwellEnterState des) {
		super(des, true, true);
	}

}
