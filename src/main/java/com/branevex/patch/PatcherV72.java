/*
 * Resets alarms through DailyAlarmBroadcastReceiver.resetV72Alarms using the inherited context,
 * logging any exception instead of letting it escape apply.
 */
package com.branevex.patch;

import android.util.Log;

import com.branevex.receivers.DailyAlarmBroadcastReceiver;

public class PatcherV72 extends BasePatcher {

    public static final String TAG = "PatcherV72";

    @Override
    public void apply() {
        try {
            DailyAlarmBroadcastReceiver.resetV72Alarms(context);
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV72", e);
        }
    }
}
