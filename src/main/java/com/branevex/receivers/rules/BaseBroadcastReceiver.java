package com.branevex.receivers.rules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class BaseBroadcastReceiver extends WakefulBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Points a copy of the received intent, extras included, at this app's service from
        // getServiceClassName and holds a wake lock until that service completes the intent.
        startWakefulService(context, new Intent(intent).setComponent(new ComponentName(context.getPackageName(), getServiceClassName())));
    }

    /**
     * Must include full path name
     * @return fully qualified class name of the service to start
     */
    protected abstract String getServiceClassName();
}
