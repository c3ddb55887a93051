package com.jalvovik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvovik.server.VideoBankingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The video banking screen, opened by the bank app with its "data" extra, connects to the video
 * banking server stand-in and takes the VIDEOBANKINGURL that the GetVdurlAndroid procedure answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityVideoUrlTest {

	private VideoBankingServer server;
	private File data;

	@Before
	public void start() throws Exception {
		data = File.createTempFile("videobanking", ".json");
		Files.write(data.toPath(), ("{\"adapters\":{\"VIdeoBanking\":{\"GetVdurlAndroid\":"
				+ "{\"VIDEOBANKINGURL\":\"https://videobanking.example/room/test\"}}}}").getBytes(StandardCharsets.UTF_8));
		System.setProperty("jalvovik.videobanking.data", data.getPath());
		server = VideoBankingServer.start(0);
		System.setProperty("ralsalor.wl.url", server.getUrl());
	}

	@After
	public void stop() {
		System.clearProperty("ralsalor.wl.url");
		System.clearProperty("jalvovik.videobanking.data");
		server.stop();
		data.delete();
	}

	@Test
	public void connectsAndTakesVideoUrlFromServer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the device registered with GCM before (the stand-in gives no id of its own)
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "reg-1").commit();
		MainActivity.videoUrl = null;
		Intent intent = new Intent(app, MainActivity.class).putExtra("data", "{\"nameParam\":\"Classic\",\"CustId\":\"C100\","
				+ "\"customerFirstName\":\"Asha\",\"customerLastName\":\"Rao\",\"customerMobile\":\"9800000000\","
				+ "\"customerEmail\":\"asha@example.com\",\"customerAccount\":\"50100\"}");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		ShadowLooper looper = Shadow.extract(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; activity.progressDialog.isShowing()
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			looper.idle();
		}
		assertEquals("https://videobanking.example/room/test", MainActivity.videoUrl);
		assertFalse(activity.progressDialog.isShowing());
	}
}
