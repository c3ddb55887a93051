package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jalvovik.server.BankPlacesServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * Offer search against the offers server stand-in: a city brings that city's offers only, and a
 * category picked in the filter is fetched again, bringing that category's offers only.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancSearchActivityTest {

	private BankPlacesServer server;
	private String userType;

	@Before
	public void startServer() throws Exception {
		server = BankPlacesServer.start(0);
		System.setProperty("jalvovik.places.url", server.getUrl());
		System.setProperty("jalvovik.offers.url", server.getUrl());
		userType = ShowOffersActivity.userType;
		ShowOffersActivity.userType = "default"; // as the program starts, before any search
	}

	@After
	public void stopServer() {
		ShowOffersActivity.userType = userType;
		System.clearProperty("jalvovik.places.url");
		System.clearProperty("jalvovik.offers.url");
		server.stop();
	}

	@Test
	public void cityAndCategoryBringTheMatchingOffersOnly() throws Exception {
		// opened by the bank page's Offers button, for a Normal customer
		HDFCBank bank = Robolectric.buildActivity(HDFCBank.class).setup().get();
		bank.showNativePage(AdvancSearchActivity.class.getName(), "{\"nameParam\": \"Normal\"}");
		final AdvancSearchActivity search = Robolectric.buildActivity(AdvancSearchActivity.class,
				((ShadowActivity) Shadow.extract(bank)).getNextStartedActivity()).setup().get();
		search.cityText.setText("Mumbai");
		search.findViewById(R.id.img_btn_adv_search).performClick();
		final ShadowActivity shadowSearch = Shadow.extract(search);
		MapViewActivityServerTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowSearch.peekNextStartedActivity() != null;
			}
		});
		Intent found = shadowSearch.getNextStartedActivity();
		final ShowOffersActivity offers = Robolectric.buildActivity(ShowOffersActivity.class, found).setup().get();
		// Pune's offer is left out; the nearest to the city's centre comes first.
		assertEquals(Arrays.asList("Book Nook", "Sea Breeze Spa", "Shoe Mart", "Spice Route"), names(offers));

		// Filter: the category Shopping (fetched again from the server), in the area Bandra.
		ViewGroup bar = (ViewGroup) ((ViewGroup) offers.findViewById(R.id.backbutton).getParent());
		bar.getChildAt(2).performClick();
		ViewGroup content = (ViewGroup) offers.areaListView.getParent().getParent();
		ListView categories = (ListView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		assertEquals(Arrays.asList("Dining", "Shopping", "Spa"), items(categories));
		categories.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("Andheri", "Bandra"), items(offers.areaListView));
		((RadioButton) offers.areaListView.getAdapter().getView(1, null, offers.areaListView)).setChecked(true);
		((ViewGroup) content.getChildAt(4)).getChildAt(0).performClick();
		MapViewActivityServerTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offers.oDataAdapter.getCount() != 0;
			}
		});
		assertEquals(Arrays.asList("Book Nook"), names(offers));
	}

	private static List<String> names(ShowOffersActivity offers) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < offers.oDataAdapter.getCount(); i++) {
			names.add(offers.oDataAdapter.getItem(i).get("name"));
		}
		return names;
	}

	private static List<String> items(android.widget.AdapterView<?> view) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			items.add(String.valueOf(view.getAdapter().getItem(i)));
		}
		return items;
	}
}
