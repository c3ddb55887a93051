/*
 * Receiver for completed SMS registration: it opens SummaryActivity with
 * PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE set to true, then finishes the current activity.
 */
package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branevex.activities.SummaryActivity;

final class NoDataSmsRegistrationReceiver extends BroadcastReceiver {
	
	final NoDataFragmentSelectBank fragment;
	
	NoDataSmsRegistrationReceiver(NoDataFragmentSelectBank fragment) {
		this.fragment = fragment;
	}

	@Override 
	public void onReceive(Context context, Intent intent) {
		// The broadcast's own context and intent are ignored; navigation goes through the
		// fragment's activity.
		Intent i = new Intent(fragment.activity, SummaryActivity.class);
        i.putExtra("PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE", true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(i);
        fragment.activity.finish();
	}
}
