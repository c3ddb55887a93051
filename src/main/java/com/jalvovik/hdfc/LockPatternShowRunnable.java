/*
 * Passes the HDFCBank instance, with no pattern, to the lock pattern library along with the value
 * 1.
 */
package com.jalvovik.hdfc;

import haibison.android.lockpattern.LockPatternActivity;

class LockPatternShowRunnable implements Runnable {
	@Override
	public void run() {
		LockPatternActivity.b.a(HDFCBank.getInstance()).a(
				HDFCBank.getInstance(),
				1);
	}
}
