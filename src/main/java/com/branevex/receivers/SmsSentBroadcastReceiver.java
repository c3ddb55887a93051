/*
 * Passes each broadcast, together with its result code, to SmsSentBroadcastService under a wake
 * lock.
 */
package com.branevex.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.branevex.services.SmsSentBroadcastService;

public class SmsSentBroadcastReceiver extends WakefulBroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    ComponentName comp = new ComponentName(context.getPackageName(),
      SmsSentBroadcastService.class.getName());
    // The result code can only be read from the receiver, so it is copied into the result_code
    // extra before the intent moves to the service.
    intent.putExtra("result_code", getResultCode());
    // Start the service, keeping the device awake while it is launching.
    startWakefulService(context, (intent.setComponent(comp)));
  }

}
