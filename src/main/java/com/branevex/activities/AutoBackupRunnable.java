/*
 * Runs one automatic backup through BackupUtils using the activity's context, connection and user,
 * with null passed as the last argument.
 */
package com.branevex.activities;

import com.branevex.utils.BackupUtils;

class AutoBackupRunnable implements Runnable {
	
	final BaseActivity baseActivity;
	
	AutoBackupRunnable(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void run() {
		BackupUtils.performAutoBackup(baseActivity.context, baseActivity.getConnection(), baseActivity.user, null);
	}
}
