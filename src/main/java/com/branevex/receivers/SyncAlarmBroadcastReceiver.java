/*
 * Starts SyncAlarmService under a wake lock on each broadcast, using a fresh intent, so the
 * broadcast's extras are not passed on.
 */
package com.branevex.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.branevex.services.SyncAlarmService;

public class SyncAlarmBroadcastReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    startWakefulService(context, new Intent(context, SyncAlarmService.class));
  }

}
