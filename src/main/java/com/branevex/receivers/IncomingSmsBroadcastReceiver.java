/*
 * Retargets each received broadcast, extras included, to IncomingSmsIntentService, and keeps the
 * device awake until completeWakefulIntent is called with that intent.
 */
package com.branevex.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.branevex.services.IncomingSmsIntentService;

public class IncomingSmsBroadcastReceiver extends WakefulBroadcastReceiver {
    
  public IncomingSmsBroadcastReceiver() {
    super();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ComponentName comp = new ComponentName(context.getPackageName(),
      IncomingSmsIntentService.class.getName());
    startWakefulService(context, (intent.setComponent(comp)));
  }

}
