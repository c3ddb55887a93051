package com.ralsalor.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralsalor.location.internal.wifi.ScanEntry;
import com.ralsalor.location.internal.wifi.ScanException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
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

/** Job 121: a Wi-Fi scan through the platform WifiManager, its results handed to a callback. */
@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

	private Context context;
	private WifiManager wifi;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	@Test
	public void scanDeliversEntriesWithPlatformLevelsOnce() {
		wifi.setWifiEnabled(true);
		// the platform scale, asked for 101 levels, gives 0..100
		ShadowWifiManager.setSignalLevelInPercent(0.66f);
		((ShadowWifiManager) Shadow.extract(wifi)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:01", "", -70, 2412),
				ShadowScanResult.newInstance("cafe", "aa:bb:cc:dd:ee:02", "", -40, 2437)));
		// connected to "home": the scanner looks the connected network up for each scan
		WifiInfo info = ShadowWifiInfo.newInstance();
		((ShadowWifiInfo) Shadow.extract(info)).setSSID("home");
		((ShadowWifiInfo) Shadow.extract(info)).setBSSID("aa:bb:cc:dd:ee:01");
		((ShadowWifiManager) Shadow.extract(wifi)).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		((ShadowConnectivityManager) Shadow.extract(cm)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

		final List<Collection<ScanEntry>> calls = new ArrayList<Collection<ScanEntry>>();
		new WifiScanner(context).scan((results, timestamp) -> calls.add(results));
		ShadowLooper.idleMainLooper();

		assertEquals(1, calls.size());
		List<ScanEntry> entries = new ArrayList<ScanEntry>(calls.get(0));
		assertEquals("home", entries.get(0).getSsid());
		assertEquals(66, entries.get(0).getSignalStrength());
		assertEquals("cafe", entries.get(1).getSsid());

		// the receiver was one-shot: a second broadcast reaches nobody
		context.sendBroadcast(new android.content.Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls.size());
	}

	@Test
	public void scanWithWifiDisabledFails() {
		wifi.setWifiEnabled(false);
		try {
			new WifiScanner(context).scan((results, timestamp) -> fail("no results expected"));
			fail("ScanException expected");
		} catch (ScanException e) {
			assertEquals("DISABLED", e.getMessage());
		}
		assertFalse(wifi.isWifiEnabled());
	}
}
