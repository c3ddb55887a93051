/*
 * Broadcast receiver that logs its arrival and asks the select-bank fragment to show its account
 * dialog; it does not read the intent.
 */
package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class NoDataAccountBalanceReceiver extends BroadcastReceiver {
	
	final NoDataFragmentSelectBank fragment;
	
	NoDataAccountBalanceReceiver(NoDataFragmentSelectBank fragment) {
		this.fragment = fragment;
	}

	@Override 
	public void onReceive(Context context, Intent intent) {
		Log.e(NoDataFragmentSelectBank.TAG, "Came into goAccountBalanceReceiver");
		fragment.showAccountDialog();
	}
}
