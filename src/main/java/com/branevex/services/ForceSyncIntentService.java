/*
 * Runs a full sync with the database connection and the current user on the worker thread, then
 * releases the wake lock even if the sync throws.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.branevex.sync.SyncUtils;

public class ForceSyncIntentService extends BaseIntentService {

	private static final String TAG = "ForceSyncIntentService";

	public ForceSyncIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			SyncUtils.sync(getApplicationContext(), getConnection(),getUser());
			Log.i(TAG, "Sync Complete");
        }finally {
            onHandledIntent(intent);
        }
	}
}
