package com.branevex.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.branevex.Utils;

/**
 * The bound service through which the sync framework runs SyncAdapter (account type and
 * authority in SyncUtils). One adapter serves the whole process; its "Sync" events go to the
 * app's event log.
 */
public class SyncService extends Service {

    private static final Object syncAdapterLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
                syncAdapter.setOnSyncFinishedEventListener(new SyncAdapter.OnSyncFinishedEventListener() {
                    @Override
                    public void logSyncEvent(String name, Bundle params) {
                        Utils.logEvent(getApplicationContext(), name, params);
                    }
                });
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
