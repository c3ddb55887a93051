package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.start.ProgramStart;
import com.jalvovik.server.BankPlacesServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The locator against the place service stand-in: a place saved in the settings is geocoded, the
 * ATMs within the saved radius are listed nearest first, and a route to one of them is listed.
 * (MapViewActivityTest captures the requests instead, so this runs without its shadow.)
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityServerTest {

	private BankPlacesServer server;

	@Before
	public void startServer() throws Exception {
		server = BankPlacesServer.start(0);
		System.setProperty("jalvovik.places.url", server.getUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("jalvovik.places.url");
		server.stop();
	}

	@Test
	public void savedPlaceListsTheAtmsWithinTheRadiusNearestFirstAndRoutesToOne() throws Exception {
		// The map opened from the bank's page for a Normal customer, then its settings view: Andheri with a 2 km radius.
		HDFCBank bank = Robolectric.buildActivity(HDFCBank.class).setup().get();
		bank.showNativePage(MapViewActivity.class.getName(), "{\"nameParam\": \"Normal\"}");
		MapViewActivity first = Robolectric.buildActivity(MapViewActivity.class,
				((ShadowActivity) Shadow.extract(bank)).getNextStartedActivity()).setup().get();
		// It opens on the map: the list and the route's time and distance show only when asked for.
		assertFalse(first.findViewById(R.id.slist).isShown());
		assertFalse(first.findViewById(R.id.time).isShown());
		ArrayList<View> settingsView = new ArrayList<View>();
		first.getWindow().getDecorView().findViewsWithText(settingsView, "Settings", View.FIND_VIEWS_WITH_TEXT);
		settingsView.get(0).performClick();
		Intent settingsIntent = ((ShadowActivity) Shadow.extract(first)).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		settings.locationRadio.setChecked(true);
		settings.searchText.setText("Andheri, Mumbai");
		SettingsActivityTest.findSeekBar(settings).setProgress(20);
		new SaveSettingsClickListener(settings).onClick(null);
		Intent mapIntent = ((ShadowActivity) Shadow.extract(settings)).getNextStartedActivity();
		final MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, mapIntent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !map.atmData.isEmpty();
			}
		});

		ProgramStart.tap(map.findViewById(R.id.navatm));
		ProgramStart.tap(map.findViewById(R.id.btnList));
		ListAdapter atms = map.listview.getAdapter();
		// Juhu (2.5 km) and Bandra (7 km) lie outside the radius; the station ATM is the nearest.
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < atms.getCount(); i++) {
			shown.add(text(atms.getView(i, null, map.listview), R.id.atmtext));
		}
		assertEquals(java.util.Arrays.asList("Andheri Station ATM", "Link Road ATM"), shown);

		atms.getView(0, null, map.listview).findViewById(R.id.atmdirect).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !map.DirectionData.isEmpty();
			}
		});
		ProgramStart.tap(map.findViewById(R.id.btnText));
		assertEquals("0.11 KM", ((TextView) map.findViewById(R.id.distance)).getText().toString());
		assertEquals("1 min", ((TextView) map.findViewById(R.id.time)).getText().toString());
		ListView steps = map.listview;
		assertEquals(2, steps.getAdapter().getCount());
		assertEquals("Head south-east for 107 m", text(steps.getAdapter().getView(0, null, steps), R.id.detail));
		assertEquals("Arrive at the destination", text(steps.getAdapter().getView(1, null, steps), R.id.detail));

		// Back to the ATM list: the list shows alone, without the route's time and distance.
		ProgramStart.tap(map.findViewById(R.id.showbtn));
		assertFalse(map.findViewById(R.id.distance).isShown());
		assertTrue(map.listview.isShown() && map.listview.getHeight() > 0);
	}

	@Test
	public void routeLooksUpTheAddressesOfItsEndsOffTheMainThread() throws Exception {
		// Android refuses network calls on the main thread, where a task's onPostExecute runs; the
		// JVM doesn't, so the proxy choice of each connection records the thread that opens it.
		List<String> lookups = new CopyOnWriteArrayList<String>();
		List<String> onMainThread = new CopyOnWriteArrayList<String>();
		ProxySelector proxies = watchLookups(lookups, onMainThread);
		try {
			final MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class,
					new Intent(Intent.ACTION_MAIN).putExtra("nameParam", "Normal")).setup().get();
			// a route from Andheri to the station ATM
			map.new DirectionsTask().execute("72.8468,19.1197", "72.8475,19.119", "72.8475,19.119");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !map.DirectionData.isEmpty();
				}
			});
		} finally {
			ProxySelector.setDefault(proxies);
		}
		List<String> ends = new ArrayList<String>();
		for (String lookup : lookups) {
			if (lookup.endsWith("&x=72.8468&y=19.1197") || lookup.endsWith("&x=72.8475&y=19.119")) {
				ends.add(lookup);
			}
		}
		assertEquals(2, ends.size());
		assertEquals(Collections.emptyList(), onMainThread);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the screen's worker threads have brought what is waited for. */
	/** Runs the main looper until done holds (the stand-in's answer handled); the offer tests use it too. */
	/**
	 * Has the proxy choice of each connection record the reverse-geocode lookups, and those opened
	 * on the main thread; gives back the proxy selector it replaced.
	 */
	static ProxySelector watchLookups(final List<String> lookups, final List<String> onMainThread) {
		final Thread main = Looper.getMainLooper().getThread();
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (uri.toString().contains("/reversegeocode/")) {
					lookups.add(uri.toString());
					if (Thread.currentThread() == main) {
						onMainThread.add(uri.toString());
					}
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return proxies;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the stand-in gave no answer");
	}
}
