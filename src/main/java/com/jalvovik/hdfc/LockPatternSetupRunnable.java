/*
 * Wraps an empty Intent in a PendingIntent with request code 3; FLAG_UPDATE_CURRENT reuses a
 * matching existing one. It then passes that PendingIntent, the pattern's characters, the HDFCBank
 * instance and the value 2 to the lock pattern library.
 */
package com.jalvovik.hdfc;

import android.app.PendingIntent;
import android.content.Intent;

import haibison.android.lockpattern.LockPatternActivity;

class LockPatternSetupRunnable implements Runnable {
	private final String pattern;

	LockPatternSetupRunnable(String p) {
		pattern = p;
	}

	@Override
	public void run() {
		PendingIntent result = PendingIntent.getActivity(
				HDFCBank.getInstance(), 3, new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		LockPatternActivity.b.a(HDFCBank.getInstance(), pattern.toCharArray())
				.a(result).a(HDFCBank.getInstance(), 2);
	}
}
