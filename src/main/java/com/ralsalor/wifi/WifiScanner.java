/*
 * Starts Android Wi-Fi scans and turns their results into scan entries. scan registers a
 * ScanResultReceiver for the results broadcast and then starts the scan; the receiver later calls
 * buildScanResults, which marks the entry for the currently connected network and turns each
 * signal level into a percentage.
 */
package com.ralsalor.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ralsalor.wifi.model.AccessPoint;
import com.ralsalor.wifi.model.WifiException;
import com.ralsalor.location.internal.wifi.ScanCallback;
import com.ralsalor.location.internal.wifi.ScanEntry;
import com.ralsalor.location.internal.wifi.ScanException;
import com.ralsalor.location.internal.wifi.Scanner;

import java.util.ArrayList;
import java.util.Collection;

public class WifiScanner implements Scanner {
	
	private final Context context;
	/**
	 * Package-visible so ScanResultReceiver can read the scan results.
	 */
	final WifiManager wifiManager;
	
	public WifiScanner(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context is null");
		
		this.context = context;
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void scan(ScanCallback r) throws ScanException {
		if (r == null)
			throw new IllegalArgumentException("r is null");

		try {
			final ScanResultReceiver receiver = new ScanResultReceiver(this, r);
			// Registering before startScan keeps a broadcast that arrives right after the scan
			// starts from being missed.
			context.registerReceiver(
					receiver,
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
			);
			
			if (!wifiManager.isWifiEnabled()) {
				// Failure paths unregister the receiver here, since no broadcast will arrive to
				// remove it.
				context.unregisterReceiver(receiver);
				throw new ScanException(WifiException.ErrorType.DISABLED);
			}
			
			if (!wifiManager.startScan()) {
				context.unregisterReceiver(receiver);
				throw new ScanException(WifiException.ErrorType.FAILED_START_SCAN);
			}
		} catch (SecurityException e) {
			// Any SecurityException from the steps above is reported as a permission error.
			throw new ScanException(WifiException.ErrorType.PERMISSION);
		}
	}
	
	private ScanEntry getConnectedNetwork() {
		final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		final ScanEntry connectedNetwork;
		// Only a connected Wi-Fi network yields an entry; otherwise no scan entry is marked
		// connected.
		if (netInfo.isConnected()) {
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The entry gets the unquoted SSID, the BSSID, signal 100 and the connected flag set.
			if (wifiInfo != null && !wifiInfo.getSSID().equals(""))
				connectedNetwork = new ScanEntry(unquote(wifiInfo.getSSID()),
						wifiInfo.getBSSID(), 100, true);
			else
				connectedNetwork = null;
		} else {
			connectedNetwork = null;
		}
		return connectedNetwork;
	}
	
	/**
	 * Drops the first and last characters only when the first is a quote, so "home" in quotes
	 * becomes home; other SSIDs are returned unchanged.
	 */
	private static String unquote(String ssid) {
		int idx = ssid.indexOf("\"");
		if (idx == 0)
			return ssid.substring(1, ssid.length()-1);
		return ssid;
	}
	
	Collection<ScanEntry> buildScanResults(Iterable<ScanResult> results) {
		final AccessPoint connectedAccessPoint = getConnectedNetwork();
		
		/* determine connected */
		final Collection<ScanEntry> scanResults = new ArrayList<ScanEntry>();
		for (ScanResult r : results) {
			// An entry counts as connected only when both its SSID and BSSID equal those of the
			// connected network.
			final boolean isConnected = connectedAccessPoint != null &&
					connectedAccessPoint.getSsid().equals(r.SSID) &&
					connectedAccessPoint.getMacAddress().equals(r.BSSID);
			scanResults.add(new ScanEntry(r.SSID, r.BSSID, getSignalLevel(r), isConnected));
		}

		return scanResults;
	}
	
    /**
     * Levels from subclass instances pass through unchanged; plain ScanResult levels are treated
     * as RSSI and converted to a percentage.
     */
    private static int getSignalLevel(ScanResult r) {
    	/* only plain ScanResult levels are converted from RSSI */
		if (r.getClass() != ScanResult.class)
			return r.level; 
		else
			return rssiToPercent(r.level);
    }
    
    /**
     * Maps an RSSI value onto 0 to 100; on older platforms -100 or below gives 0, -55 or above
     * gives 100, and between is linear, e.g. -70 gives 100*30/45, truncated to 66.
     */
    @SuppressWarnings("deprecation")
	private static int rssiToPercent(int rssi) {
		// From API level 14 the platform spreads RSSI over 101 levels, 0 through 100.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return WifiManager.calculateSignalLevel(rssi, 101);
		else {
			/*
			 * Scaling Algorithm:
			 * ------------------
			 * Pretend that -100 is 0% and -55 is 100%
			 * All else uses linear interpolation.
			 */	
			if (rssi <= -100)
				return 0;
			else if (rssi < -55)
				return (int)((float)100*(rssi - -100)/(45));
			else
				return 100;
		}
	}

}
