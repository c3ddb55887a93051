/*
 * Runnable that blocks its thread for 30 seconds, then checks
 * PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE. If the flag is set, it resets it; otherwise it
 * broadcasts ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.util.Log;

import com.branevex.Utils;

final class NoDataBalanceTimeoutTask implements Runnable {

	final NoDataFragmentSelectBank fragment;
	
	NoDataBalanceTimeoutTask(NoDataFragmentSelectBank fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		try {
			// Sleeping blocks the caller, so this must run off the main thread; an interrupt is
			// logged and the check then runs early.
			Thread.sleep(30 * 1000);
		} catch (InterruptedException e) {
			Log.e(NoDataFragmentSelectBank.TAG, "", e);
		}
		if (Utils.getBoolean(fragment.activity, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false)) {
			// Resetting the flag makes it one-shot, so a later run of this task starts from false.
			Utils.putBoolean(fragment.activity, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
			Log.e(NoDataFragmentSelectBank.TAG, "Skipping forceful exit to SummaryActivity");
		} else {
			Intent intent = new Intent("ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND");
	        fragment.activity.sendBroadcast(intent);
		}
	}
}
