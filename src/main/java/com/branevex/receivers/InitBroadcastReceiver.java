/*
 * Retargets each received broadcast, extras included, to InitIntentService, holding a wake lock
 * until completeWakefulIntent is called with that intent.
 */
package com.branevex.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.branevex.services.InitIntentService;

public class InitBroadcastReceiver extends WakefulBroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    ComponentName comp = new ComponentName(context.getPackageName(),
      InitIntentService.class.getName());
    startWakefulService(context, (intent.setComponent(comp)));
  }

}
