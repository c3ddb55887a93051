/*
 * Runs an automatic backup when the device starts charging, but only for a registered user whose
 * stored flags show that sync is ready and not in progress. Disconnecting power does nothing, and
 * onHandledIntent is called in the finally block on every path, including a null intent.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.db.model.User;
import com.branevex.utils.BackupUtils;

public class PowerControlIntentService extends BaseIntentService {

    private static final String TAG = "PowerControlIntentService";

    public PowerControlIntentService() {
        super("PowerControlIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            if (intent == null) {
                Log.e(TAG, "intent is null in Power control Service");
                return;
            }
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_POWER_CONNECTED)) {
                User user = getUser();
                if(user == null) {
                    Log.e(TAG, "haven't registered with the server yet, cannot do backup - WAITING...");
                    return;
                }
                // A missing "ready_for_sync" reads as false and a missing "sync_in_progress" as
                // true, so backup runs only after both flags have been written explicitly.
                boolean readyForSync = Utils.getBoolean(this, "ready_for_sync", false);
                boolean syncInProgress = Utils.getBoolean(this, "sync_in_progress", true);
                if(readyForSync && !syncInProgress) {
                    try {
                        // Backup failures are ignored without logging.
                        BackupUtils.autoBackup(this, getConnection(), user);
                    } catch (Exception ex) { /*ignore*/ }
                }
            } else
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {}
        } finally {
            onHandledIntent(intent);
        }
    }
}
