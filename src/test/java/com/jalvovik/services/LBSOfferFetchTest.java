package com.jalvovik.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.jalvovik.db.OfferDatabaseHelper;
import com.jalvovik.server.BankPlacesServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/**
 * The offers service, never fetched before: at the first fix it asks the offers server stand-in
 * for the geofence offers around it and keeps those within the radius it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LBSOfferFetchTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private BankPlacesServer server;

	@Before
	public void startServer() throws Exception {
		server = BankPlacesServer.start(0);
		System.setProperty("jalvovik.offers.url", server.getUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("jalvovik.offers.url");
		server.stop();
	}

	@Test
	public void firstFixFetchesTheOffersAroundIt() throws Exception {
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLocations = (ShadowLocationManager) Shadow.extract(locations);
		shadowLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Robolectric.buildService(LBSManagerServiceNew.class).create().startCommand(0, 1);
		Location andheri = new Location(LocationManager.NETWORK_PROVIDER);
		andheri.setLatitude(19.1197);
		andheri.setLongitude(72.8468);
		andheri.setAccuracy(20);
		andheri.setTime(System.currentTimeMillis());
		shadowLocations.simulateLocation(andheri);

		List<String> stored = new ArrayList<String>();
		for (int i = 0; i < 200 && stored.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			SQLiteDatabase db = new OfferDatabaseHelper(context).getReadableDatabase();
			Cursor rows = db.rawQuery("SELECT OFFER_ID FROM LBSOFFERS ORDER BY OFFER_ID", null);
			while (rows.moveToNext()) {
				stored.add(rows.getString(0));
			}
			rows.close();
			db.close();
		}
		// Andheri's two offers; Bandra's (7 km) and Pune's lie beyond the 5 km asked for.
		assertEquals(Arrays.asList("101", "102"), stored);
	}
}
