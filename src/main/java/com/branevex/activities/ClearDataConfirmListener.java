/*
 * Confirms a full reset: drops the local database and preferences, then restarts the task at
 * LauncherActivity.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.Utils;

class ClearDataConfirmListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	ClearDataConfirmListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog != null) {
			dialog.dismiss();
		}
		baseActivity.getHelper().recreateDatabase();
		Utils.clearPrefs(baseActivity);
		// This is written after clearPrefs, so the clear does not wipe it.
		Utils.putBoolean(baseActivity, "use_bundled_data", false);
		final Intent relaunch = new Intent(baseActivity, LauncherActivity.class);
		// Together these flags replace the whole task, leaving no old screen above the reset data.
		relaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		baseActivity.startActivity(relaunch);
		baseActivity.finish();
	}
}
