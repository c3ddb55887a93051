package com.branevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot receiver, enabled by DailyAlarmBroadcastReceiver once the daily alarms are set. Alarms do
 * not survive a reboot, so it schedules them again.
 */
public class StartupBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    DailyAlarmBroadcastReceiver.setAlarms(context);
  }

}
