/*
 * Runs SyncUtils.TriggerSyncSplitDataOnly for the given activity on AsyncTask's background thread.
 * It takes no parameters, reports no progress and returns nothing.
 */
package com.branevex.tasks;

import android.os.AsyncTask;

import com.branevex.activities.BaseActivity;
import com.branevex.sync.SyncUtils;

public final class SyncTriggerTask extends AsyncTask<Object, Void, Void> {

	BaseActivity activity;

	@Override
	protected final Void doInBackground(Object... params) {
		SyncUtils.TriggerSyncSplitDataOnly(activity);
		return null;
	}

	public SyncTriggerTask(BaseActivity activity) {
		this.activity = activity;
	}	

}
