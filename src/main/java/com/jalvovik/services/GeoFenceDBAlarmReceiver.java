package com.jalvovik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvovik.config.AppConstants;

/**
 * Receives the alarm that LBSManagerServiceNew schedules and starts the service again, which
 * fetches the nearby offers anew once the local database is older than AppConstants.textSizeSp
 * hours.
 */
public class GeoFenceDBAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppConstants.dbUpdateAction.equals(intent.getAction())) {
			context.startService(new Intent(context, LBSManagerServiceNew.class));
		}
	}
}
