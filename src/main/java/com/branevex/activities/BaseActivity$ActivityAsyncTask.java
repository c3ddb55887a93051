package com.branevex.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.branevex.filter.UserViewFilter;

class BaseActivity$ActivityAsyncTask extends AsyncTask<Void, Void, Void> {
	final BaseActivity activity;

	BaseActivity$ActivityAsyncTask(BaseActivity baseActivity) {
		activity = baseActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (activity.drawerRight != null) {
			// reload runs while building this log message. It happens only when a right filter
			// drawer exists, and always ahead of initializeData.
			Log.i("WhizLib", "Async Setup: " + UserViewFilter.reload(activity.context));
		}
		activity.initializeData();
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(View.GONE);
		}
		// This runs on the UI thread after loading. At the end it clears the activity's reference
		// to this task.
		activity.refreshFilterDrawerActions();
		activity.refreshFilterState();
		activity.initializeView();
		activity.setupDrawerItems();
		activity.displayMessageMgr.displayMessages();
		activity.asyncTask = null;
	}
}
