/*
 * Fires when a sample differs, by equals, from the one passed to the previous update.
 */
package com.ralsalor.location.trigger;

import com.ralsalor.location.api.wifi.triggers.ChangeState;

public class ChangeTrigger extends TriggerBase {
		
	public ChangeTrigger(ChangeState c) {
		super(c);
	}
	
	LocationSample lastSample = null;
	@Override
	public boolean update(LocationSample sample) {
		try {
			if (lastSample == null)
				return sample != null;
			
			if (lastSample.equals(sample))
				return false;
			
			return true;
		} finally {
			// Runs on every return, so even a null sample becomes the next comparison base.
			lastSample = sample;
		}
	}
}
