package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 107: the locator's next search uses the saved radius. The place service is a fixed external
 * URL, so the request the code builds is captured where the HTTP client would send it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapViewActivityTest.CapturingHttpClient.class, instrumentedPackages = "org.apache.http.impl.client")
public class MapViewActivityTest {

	/** Records each request instead of sending it, and fails it as an unreachable network would. */
	@Implements(className = "org.apache.http.impl.client.CloseableHttpClient", isInAndroidSdk = false)
	public static class CapturingHttpClient {
		static final List<HttpUriRequest> sent = new CopyOnWriteArrayList<HttpUriRequest>();

		@Implementation
		protected CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
			sent.add(request);
			throw new IOException("no network in tests");
		}
	}

	@Test
	public void nextPlaceSearchSendsTheSavedRadiusInKilometres() throws Exception {
		CapturingHttpClient.sent.clear();
		// The map opened for a Normal customer searches with the default radius (5 km).
		Robolectric.buildActivity(MapViewActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("nameParam", "Normal")).setup();
		assertEquals("5", value(placeSearchForm(), "radius"));

		CapturingHttpClient.sent.clear();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.gpsRadio.setChecked(true);
		SettingsActivityTest.findSeekBar(settings).setProgress(30);
		assertEquals(3070, settings.radius);
		new SaveSettingsClickListener(settings).onClick(null);
		Intent map = ((ShadowActivity) Shadow.extract(settings)).getNextStartedActivity();
		Robolectric.buildActivity(MapViewActivity.class, map).setup();

		List<NameValuePair> form = placeSearchForm();
		assertEquals("3", value(form, "radius"));
		assertEquals("all", value(form, "type"));
	}

	/** The form of the place search the map screen posted, waited for on its worker thread. */
	private static List<NameValuePair> placeSearchForm() throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			for (HttpUriRequest r : CapturingHttpClient.sent) {
				if (r instanceof HttpPost && r.getURI().getPath().endsWith("/poi.do")) {
					return URLEncodedUtils.parse(((HttpPost) r).getEntity());
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no place search was sent");
	}

	private static String value(List<NameValuePair> form, String name) {
		for (NameValuePair pair : form) {
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}
}
