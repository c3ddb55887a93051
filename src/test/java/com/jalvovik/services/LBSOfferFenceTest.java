package com.jalvovik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.jalvovik.db.OfferDatabaseHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The offers service, started with offers fetched an hour ago: at the first fix it fences the
 * offers nearby, and a later fix inside an offer's fence brings that offer's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class LBSOfferFenceTest {

	private static final double LAT = 12.9716, LON = 77.5946;
	/** About a kilometre north of the first fix, outside the 200 m of an immediate notification. */
	private static final double OFFER_LAT = 12.9806;

	private final Context context = RuntimeEnvironment.getApplication();
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		// offers are told only between 9 and 20 o'clock: the clock is read in a zone where it is noon
		zone = TimeZone.getDefault();
		int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset < -12 ? offset + 24 : offset)));

		insertOffer("77", OFFER_LAT, LON, "10% off at the corner cafe");
	}

	private void insertOffer(String id, double lat, double lon, String text) throws Exception {
		OfferDatabaseHelper offers = new OfferDatabaseHelper(context);
		JSONObject offer = new JSONObject();
		offer.put("LAT", String.valueOf(lat));
		offer.put("LON", String.valueOf(lon));
		offer.put("DISTANCE", "1");
		offer.put("EXP_DATE", "2099-12-31");
		offer.put("OFFER_UDATE", "");
		offer.put("OFFER_ID", id);
		offer.put("offers", text);
		offer.put("OFFER_CDATE", "");
		offer.put("RADIUS", "200");
		offer.put("ID", "5");
		offers.insertOffers(new JSONArray().put(offer));
		offers.setDbUpdateTime(System.currentTimeMillis() - 60 * 60 * 1000L);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void fixInsideAnOffersFence_bringsItsNotification() throws Exception {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLocations = (ShadowLocationManager) Shadow.extract(locations);
		shadowLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Robolectric.buildService(LBSManagerServiceNew.class).create().startCommand(0, 1);
		shadowLocations.simulateLocation(fix(LAT, LON));
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ShadowNotificationManager) Shadow.extract(notifications)).getAllNotifications().size());

		shadowLocations.simulateLocation(fix(OFFER_LAT, LON));
		ShadowLooper.idleMainLooper();

		List<Notification> shown = ((ShadowNotificationManager) Shadow.extract(notifications)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("10% off at the corner cafe", String.valueOf(shown.get(0).tickerText));
		// the offer is marked visited, so the next fetch of nearby offers leaves it out
		SQLiteDatabase db = new OfferDatabaseHelper(context).getReadableDatabase();
		Cursor visited = db.rawQuery("SELECT OFFERVISITED FROM LBSOFFERS WHERE OFFER_ID = ?", new String[] { "77" });
		assertTrue(visited.moveToFirst());
		assertEquals("Y", visited.getString(0));
		visited.close();
		db.close();
	}

	@Test
	public void firstFixNearAnOfferAcrossTheTenthParallel_bringsItsNotification() throws Exception {
		// the positions are kept as text; the box around the fix (9.9995) reaches past 10
		insertOffer("78", 10.0005, 76.2673, "Lunch for two at the harbour");
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLocations = (ShadowLocationManager) Shadow.extract(locations);
		shadowLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		Robolectric.buildService(LBSManagerServiceNew.class).create().startCommand(0, 1);
		shadowLocations.simulateLocation(fix(9.9995, 76.2673));
		ShadowLooper.idleMainLooper();

		List<Notification> shown = ((ShadowNotificationManager) Shadow.extract(
				context.getSystemService(Context.NOTIFICATION_SERVICE))).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Lunch for two at the harbour", String.valueOf(shown.get(0).tickerText));
	}

	@Test
	public void secondOfferNotification_opensItsOwnOffer() throws Exception {
		LBSManagerServiceNew service = Robolectric.buildService(LBSManagerServiceNew.class).create().get();
		service.showOfferNotification(service, "10% off at the corner cafe", "77", "5");
		// a minute later (the emulated clock and the real one both move on), the next offer
		SystemClock.sleep(60 * 1000);
		Thread.sleep(5);
		service.showOfferNotification(service, "Lunch for two at the harbour", "78", "6");

		List<Notification> shown = ((ShadowNotificationManager) Shadow.extract(
				context.getSystemService(Context.NOTIFICATION_SERVICE))).getAllNotifications();
		assertEquals(2, shown.size());
		// tapping each opens the app with its own offer
		for (Notification notification : shown) {
			Intent opened = ((ShadowPendingIntent) Shadow.extract(notification.contentIntent)).getSavedIntent();
			assertEquals(String.valueOf(notification.tickerText), opened.getStringExtra("MESSAGE"));
			assertEquals(notification.tickerText.toString().startsWith("Lunch") ? "78" : "77", opened.getStringExtra("OFFERID"));
		}
	}

	@Test
	public void offerNotification_tracksTheOfferWithoutHoldingTheMainThread() throws Exception {
		// Android refuses network calls on the main thread, where the fences' callbacks run: this
		// tracking server counts a request only once the notification call has returned
		final CountDownLatch returned = new CountDownLatch(1);
		final List<String> tracked = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if (returned.await(5, TimeUnit.SECONDS)) {
						tracked.add(exchange.getRequestURI().toString());
					}
				} catch (InterruptedException e) {
				}
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("jalvovik.offers.url", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			LBSManagerServiceNew service = Robolectric.buildService(LBSManagerServiceNew.class).create().get();
			service.showOfferNotification(service, "10% off at the corner cafe", "77", "5");
			returned.countDown();
			for (int i = 0; i < 200 && tracked.isEmpty(); i++) {
				Thread.sleep(50);
			}
		} finally {
			System.clearProperty("jalvovik.offers.url");
			server.stop(0);
		}
		assertEquals(1, tracked.size());
		assertTrue(tracked.get(0), tracked.get(0).startsWith("/geofenceClick.html?") && tracked.get(0).endsWith("&OFFERID=77&ID=5"));
	}
}
