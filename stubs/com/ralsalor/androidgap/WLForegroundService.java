// Stand-in for the Worklight-style androidgap library, not served.
package com.ralsalor.androidgap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Worklight-style androidgap WLForegroundService: a started service that keeps
 * the app's process alive while it runs. It offers no binding.
 */
public class WLForegroundService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
