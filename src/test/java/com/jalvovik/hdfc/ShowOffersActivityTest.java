package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.branevex.start.ProgramStart;
import com.jalvovik.server.BankPlacesServer;

import java.net.ProxySelector;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 108 and 109: the offers found by the search are listed and open the offer's details. */
@RunWith(RobolectricTestRunner.class)
public class ShowOffersActivityTest {

	private static final String RESPONSE = "[{\"name\":\"Spice Route\",\"address\":\"MG Road\",\"otype\":\"Dining\","
			+ "\"offers\":\"15% off\",\"category\":\"Dining\",\"subcategory\":\"Indian\",\"validity\":\"31-12-2026\","
			+ "\"latitude\":\"19.10\",\"longitude\":\"72.85\",\"area\":\"Andheri\",\"cuisine\":\"Indian\"},"
			+ "{\"name\":\"Shoe Mart\",\"address\":\"Link Road\",\"otype\":\"Shopping\",\"offers\":\"10% off\","
			+ "\"category\":\"Shopping\",\"validity\":\"30-06-2026\",\"latitude\":\"19.12\",\"longitude\":\"72.84\","
			+ "\"area\":\"Malad\"}]";

	@Test
	public void tappedOfferOpensItsDetailsWithTheSearchedCityAsStart() {
		Intent search = new Intent().putExtra("response", RESPONSE).putExtra("latEnterCity", "19.07")
				.putExtra("lonEnterCity", "72.87").putExtra("city", "Mumbai").putExtra("nameParam", "Normal");
		ShowOffersActivity offers = Robolectric.buildActivity(ShowOffersActivity.class, search).setup().get();
		assertEquals(2, offers.oDataAdapter.getCount());

		ListView list = new ListView(offers);
		new OfferItemClickListener(offers).onItemClick(list, null, 1, 1);

		Intent details = ((ShadowActivity) Shadow.extract(offers)).getNextStartedActivity();
		assertEquals(OffersDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Shoe Mart", details.getStringExtra("name"));
		assertEquals("19.12", details.getStringExtra("o_latitude"));
		assertEquals("72.84", details.getStringExtra("o_longitude"));
		assertEquals("19.07", details.getStringExtra("c_latitude"));
		assertEquals("72.87", details.getStringExtra("c_longitude"));
		assertFalse(details.getBooleanExtra("from_current_location", true));

		// The details open on the offer's texts; the map button swaps them for the map.
		OffersDetailActivity shown = Robolectric.buildActivity(OffersDetailActivity.class, details).setup().get();
		assertTrue(shown.findViewById(R.id.text_offer_name).isShown());
		assertFalse(shown.findViewById(R.id.mapview).isShown());
		ProgramStart.tap(shown.findViewById(R.id.img_btn_show_offer_on_map));
		assertFalse(shown.findViewById(R.id.text_offer_name).isShown());
		assertTrue(shown.findViewById(R.id.mapview).isShown());
	}

	@Test
	public void directionsToTheOfferLookUpItsAddressOffTheMainThread() throws Exception {
		BankPlacesServer server = BankPlacesServer.start(0);
		System.setProperty("jalvovik.places.url", server.getUrl());
		// Android refuses network calls on the main thread, where the task's onPostExecute runs; the
		// JVM doesn't, so the proxy choice of each lookup records the thread that opens it.
		List<String> onMainThread = new CopyOnWriteArrayList<String>();
		ProxySelector proxies = MapViewActivityServerTest.watchLookups(new CopyOnWriteArrayList<String>(), onMainThread);
		try {
			Intent search = new Intent().putExtra("response", RESPONSE).putExtra("latEnterCity", "19.07")
					.putExtra("lonEnterCity", "72.87").putExtra("city", "Mumbai").putExtra("nameParam", "Normal");
			ShowOffersActivity offers = Robolectric.buildActivity(ShowOffersActivity.class, search).setup().get();
			new OfferItemClickListener(offers).onItemClick(new ListView(offers), null, 1, 1);
			Intent details = ((ShadowActivity) Shadow.extract(offers)).getNextStartedActivity();
			final OffersDetailActivity shown = Robolectric.buildActivity(OffersDetailActivity.class, details).setup().get();
			ProgramStart.tap(shown.findViewById(R.id.get_direction_to_offer));
			MapViewActivityServerTest.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !shown.mapView.getOverlays().isEmpty();
				}
			});
		} finally {
			ProxySelector.setDefault(proxies);
			System.clearProperty("jalvovik.places.url");
			server.stop();
		}
		assertEquals(Collections.emptyList(), onMainThread);
	}
}
