/*
 * Reports the install through a BaseClient built from the activity's context. Any exception,
 * including one from the client's construction, is swallowed, so the runnable never throws.
 */
package com.branevex.activities;

import com.branevex.client.BaseClient;

class ReportInstallRunnable implements Runnable {
	
	final BaseActivity baseActivity;
	
	ReportInstallRunnable(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void run() {
		try {
			final BaseClient client = new BaseClient(baseActivity.context, null);
			client.reportInstall();
		} catch (final Exception e) {/*No Op*/}
	}
}
