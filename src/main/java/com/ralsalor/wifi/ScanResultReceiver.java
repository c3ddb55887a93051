/*
 * Handles one scan-finished broadcast: it unregisters itself, reads the owner's scan results,
 * works out a wall-clock time for the scan and passes converted entries to the callback.
 */
package com.ralsalor.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.ralsalor.location.internal.wifi.ScanCallback;

import java.util.List;

class ScanResultReceiver extends BroadcastReceiver {

	final WifiScanner owner;
	final ScanCallback callback;
	
	ScanResultReceiver(WifiScanner owner, ScanCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistering first means each receiver handles a single broadcast; scan registers a new
		// one each time.
		context.unregisterReceiver(this);
		
		final List<ScanResult> results = owner.wifiManager.getScanResults();
		
		/*
		 * Determine scan time stamp.
		 */
		final long[] timeStamp = new long[1];
		timeStamp[0] = System.currentTimeMillis();

		/*
		 * Newer versions of Android maintain timestamp in ScanResult.
		 */
		try {
			// ScanResult.timestamp counts microseconds since boot, so now minus elapsed-since-boot
			// plus timestamp/1000 gives wall-clock millis for the first result.
			if (!results.isEmpty())
				timeStamp[0] = System.currentTimeMillis() - SystemClock.elapsedRealtime()
						+ results.iterator().next().timestamp / 1000;
		} catch (NoSuchFieldError e) {
			/* Use current time on older versions */
		}
		
		callback.onScanResults(owner.buildScanResults(results), timeStamp[0]);
	}
}
