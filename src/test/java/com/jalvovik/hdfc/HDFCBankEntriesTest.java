package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.google.android.gcm.GCMRegistrar;
import com.jalvovik.server.VideoBankingServer;
import com.jalvovik.video.GCMIntentService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 112 and 120 (113 in UpiServerTest): the bank page's entries open the native screens. */
@RunWith(RobolectricTestRunner.class)
public class HDFCBankEntriesTest {

	/**
	 * Taps the bank page's entry labelled label: HDFCBank gets the call its page makes (the page's
	 * own class name and JSON) and the screen it starts is returned.
	 */
	public static Intent openEntry(String label) throws Exception {
		HDFCBank bank = Robolectric.buildActivity(HDFCBank.class).setup().get();
		String page;
		try (InputStream in = bank.getAssets().open("www/index.html")) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher entry = Pattern.compile("showNativePage\\(\"([^\"]+)\", JSON\\.stringify\\((.*)\\)\\)'>"
				+ Pattern.quote(label) + "<").matcher(page);
		assertTrue(label, entry.find());
		bank.showNativePage(entry.group(1), new JSONObject(entry.group(2)).toString());
		return ((ShadowActivity) Shadow.extract(bank)).getNextStartedActivity();
	}

	@Test
	public void contactsEntryListsTheCitiesAndDialsTheChosenCitysNumber() throws Exception {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
				openEntry("Call your relationship manager")).setup().get();
		SpinnerAdapter cities = contacts.cityspinner.getAdapter();
		assertEquals(2, cities.getCount());
		assertEquals("Pune", cities.getItem(1));

		contacts.cityspinner.setSelection(1);
		ShadowLooper.idleMainLooper();
		contacts.findViewById(R.id.text_imperia_cus_no2).performClick();
		Intent call = ((ShadowActivity) Shadow.extract(contacts)).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02000000202", call.getDataString());
	}

	@Test
	public void videoEntryTakesTheUrlFromTheServerAndConnectOpensIt() throws Exception {
		VideoBankingServer server = VideoBankingServer.start(0);
		System.setProperty("ralsalor.wl.url", server.getUrl());
		try {
			// the first visit registers with GCM: its REGISTRATION broadcast starts the service, which stores the id
			Intent entry = openEntry("Video banking");
			ShadowApplication app = Shadow.extract(RuntimeEnvironment.getApplication());
			app.clearStartedServices();
			Robolectric.buildActivity(com.jalvovik.video.MainActivity.class, entry).setup();
			ShadowLooper.idleMainLooper();
			Robolectric.buildService(GCMIntentService.class, app.getNextStartedService()).create().startCommand(0, 1);
			MapViewActivityServerTest.waitFor(() -> !GCMRegistrar.d(RuntimeEnvironment.getApplication()).isEmpty());
			com.jalvovik.video.MainActivity.videoUrl = null;
			com.jalvovik.video.MainActivity video = Robolectric.buildActivity(com.jalvovik.video.MainActivity.class, entry).setup().get();
			MapViewActivityServerTest.waitFor(() -> com.jalvovik.video.MainActivity.videoUrl != null);

			ListView menu = (ListView) video.findViewById(R.id.list);
			menu.performItemClick(null, 1, 1);
			Intent open = ((ShadowActivity) Shadow.extract(video)).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			// as videobanking.json configures it
			assertEquals("https://videobanking.example/flex.html?roomdirect.html&key=hdfcvideobanking", open.getDataString());
		} finally {
			System.clearProperty("ralsalor.wl.url");
			server.stop();
		}
	}

	@Test
	public void videoScreenForACustomerWithoutAUserTypeShowsItsMenu() {
		// a first visit whose data names no user type
		com.jalvovik.video.MainActivity.userType = "default";
		Intent entry = new Intent(RuntimeEnvironment.getApplication(), com.jalvovik.video.MainActivity.class)
				.putExtra("data", "{\"CustId\": \"C1001\", \"customerFirstName\": \"Asha\"}");
		com.jalvovik.video.MainActivity video = Robolectric.buildActivity(com.jalvovik.video.MainActivity.class, entry).setup().get();
		assertEquals(2, ((ListView) video.findViewById(R.id.list)).getAdapter().getCount());
	}
}
