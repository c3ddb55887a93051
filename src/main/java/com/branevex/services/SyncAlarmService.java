/*
 * Triggers a sync of new data only through SyncUtils each time it is started. onHandledIntent runs
 * afterwards even if the sync throws.
 */
package com.branevex.services;

import android.content.Intent;

import com.branevex.sync.SyncUtils;

public class SyncAlarmService extends BaseIntentService {

	public SyncAlarmService() {
		super("SyncAlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			SyncUtils.TriggerSyncNewDataOnly(this);
		} finally {
			onHandledIntent(intent);
		}
	}
}
