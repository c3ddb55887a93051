package com.ralsalor.wifi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsalor.location.api.wifi.triggers.DwellEnterState;
import com.ralsalor.location.api.wifi.triggers.EnterState;
import com.ralsalor.location.api.wifi.triggers.ExitState;
import com.ralsalor.location.api.wifi.triggers.InsideState;
import com.ralsalor.location.internal.wifi.ScanCallback;
import com.ralsalor.location.internal.wifi.ScanEntry;
import com.ralsalor.location.trigger.DwellEnterTrigger;
import com.ralsalor.location.trigger.EnterTrigger;
import com.ralsalor.location.trigger.ExitTrigger;
import com.ralsalor.location.trigger.InsideTransitionTrigger;
import com.ralsalor.location.trigger.LocationSample;
import com.ralsalor.wifi.model.AccessPoint;
import com.ralsalor.wifi.model.AccessPointFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Job 121 end to end: a zone is made from the access points one scan finds, then each later scan
 * reaches the zone's enter, dwell and exit triggers through the scanner's results broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiZoneScanTest {

	private static final String HOME_1 = "aa:bb:cc:dd:ee:01";
	private static final String HOME_2 = "aa:bb:cc:dd:ee:02";

	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	private final List<String> fired = new ArrayList<String>();

	/** An access point seen time ms after boot; the platform keeps that in microseconds. */
	private static ScanResult ap(String ssid, String bssid, long time) {
		ScanResult r = ShadowScanResult.newInstance(ssid, bssid, "", -50, 2412);
		r.timestamp = time * 1000;
		return r;
	}

	/** A scan time (wall clock, ms) as ms after boot, to the second. */
	private static long afterBoot(long timestamp) {
		return Math.round((timestamp - System.currentTimeMillis() + SystemClock.elapsedRealtime()) / 1000.0) * 1000;
	}

	/** The device sees the given access points at the given time, connected to the named one. */
	private void airAt(String connectedBssid, ScanResult... results) {
		((ShadowWifiManager) Shadow.extract(wifi)).setScanResults(Arrays.asList(results));
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (connectedBssid != null) {
			((ShadowWifiInfo) Shadow.extract(info)).setSSID("home");
			((ShadowWifiInfo) Shadow.extract(info)).setBSSID(connectedBssid);
		}
		((ShadowWifiManager) Shadow.extract(wifi)).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = connectedBssid != null;
		((ShadowConnectivityManager) Shadow.extract(cm)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	private void scan(ScanCallback callback) throws Exception {
		new WifiScanner(context).scan(callback);
		ShadowLooper.idleMainLooper();
	}

	/** The README's example of the kit, as written there between the two marks: a scan feeds a trigger that fires on coming home. */
	@Test
	public void readmeExample() throws Exception {
		wifi.setWifiEnabled(true);
		airAt(null, ap("cafe", "aa:bb:cc:dd:ee:03", 1000));
		// README example
		InsideTransitionTrigger home = new InsideTransitionTrigger(new InsideState(
				Arrays.asList(new Gson().fromJson("{\"ssid\":\"home\"}", AccessPointFilter.class)), true, null));
		ScanCallback feed = (results, timestamp) -> {
			if (home.update(new LocationSample(results, null, null, timestamp))) {
				fired.add("home at " + timestamp);
			}
		};
		new WifiScanner(context).scan(feed);
		// end of the README example
		ShadowLooper.idleMainLooper();
		airAt(HOME_1, ap("home", HOME_1, 2000));
		scan(feed);
		assertEquals(1, fired.size());
		assertEquals(2000, afterBoot(Long.parseLong(fired.get(0).substring("home at ".length()))));
	}

	@Test
	public void zoneOfScannedAccessPoints_firesEnterThenDwellThenExit() throws Exception {
		wifi.setWifiEnabled(true);
		ShadowWifiManager.setSignalLevelInPercent(0.9f);

		// the zone: the access points seen at home
		final List<AccessPointFilter> zone = new ArrayList<AccessPointFilter>();
		airAt(HOME_1, ap("home", HOME_1, 0), ap("home", HOME_2, 0));
		scan(new ScanCallback() {
			@Override
			public void onScanResults(Collection<ScanEntry> results, long timestamp) {
				for (ScanEntry entry : results) {
					JsonObject json = new JsonObject();
					json.addProperty("ssid", entry.getSsid());
					json.addProperty("macAddress", entry.getMacAddress());
					zone.add(new Gson().fromJson(json, AccessPointFilter.class));
				}
			}
		});
		assertEquals(2, zone.size());

		final EnterTrigger enter = new EnterTrigger(new EnterState(zone.get(0)));
		final DwellEnterTrigger dwell = new DwellEnterTrigger(new DwellEnterState(zone, true, null, 5000));
		final ExitTrigger exit = new ExitTrigger(new ExitState(zone.get(0)));
		final AccessPoint[] connectedTo = new AccessPoint[1];
		ScanCallback triggers = new ScanCallback() {
			@Override
			public void onScanResults(Collection<ScanEntry> results, long timestamp) {
				LocationSample sample = new LocationSample(results, connectedTo[0], null, timestamp);
				String step = afterBoot(timestamp) + ":";
				if (enter.update(sample)) step += " enter";
				if (dwell.update(sample)) step += " dwell";
				if (exit.update(sample)) step += " exit";
				fired.add(step);
			}
		};

		// away: only a cafe's network
		connectedTo[0] = null;
		airAt(null, ap("cafe", "aa:bb:cc:dd:ee:03", 1000));
		scan(triggers);
		// home, connected, from 2000 on
		connectedTo[0] = new AccessPoint("home", HOME_1);
		for (long time : new long[] { 2000, 5000, 7000, 9000 }) {
			airAt(HOME_1, ap("home", HOME_1, time), ap("home", HOME_2, time), ap("cafe", "aa:bb:cc:dd:ee:03", time));
			scan(triggers);
		}
		// the home access points are gone
		connectedTo[0] = null;
		airAt(null, ap("cafe", "aa:bb:cc:dd:ee:03", 10000));
		scan(triggers);

		assertEquals(Arrays.asList("1000:", "2000: enter", "5000:", "7000: dwell", "9000:", "10000: exit"), fired);
	}
}
