package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.android.controller.ActivityController;

/** Job 104: a tapped notification reaches the bank's web page as the code passes it. */
@RunWith(RobolectricTestRunner.class)
public class HDFCBankTest {

	@Test
	public void ruleNotificationClickCallsOnNotificationClickWithItsExtras() throws Exception {
		ActivityController<HDFCBank> controller = Robolectric.buildActivity(HDFCBank.class).setup();
		HDFCBank bank = controller.get();
		assertEquals(HDFCBank.START_URL, ((ShadowWebView) Shadow.extract(HDFCBank.webView)).getLastLoadedUrl());

		Intent click = new Intent(bank, HDFCBank.class)
				.putExtra("Title", "VM-HDFCBK")
				.putExtra("Message", "Rs 500 debited from a/c XX12")
				.putExtra("buttonText", "Check Balance,Block Card")
				.putExtra("notifyId", 7);
		controller.newIntent(click);
		ShadowLooper.idleMainLooper();

		String url = ((ShadowWebView) Shadow.extract(bank.appView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:onNotificationClick( "));
		JSONObject data = new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
		assertEquals("Rs 500 debited from a/c XX12", data.getString("Message"));
		assertEquals("Check Balance,Block Card", data.getString("buttonText"));
		assertEquals(data.toString(), HDFCBank.lastCampaign);
	}

	@Test
	public void upiNotificationClickCallsOnNotificationUPIClick() throws Exception {
		ActivityController<HDFCBank> controller = Robolectric.buildActivity(HDFCBank.class).setup();
		HDFCBank bank = controller.get();
		controller.newIntent(new Intent(bank, HDFCBank.class)
				.putExtra("data", "collect-42").putExtra("type", "UPI").putExtra("requestType", "collect"));
		ShadowLooper.idleMainLooper();

		String url = ((ShadowWebView) Shadow.extract(bank.appView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:onNotificationUPIClick( "));
		JSONObject data = new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
		assertEquals("collect-42", data.getString("data"));
		assertEquals("collect", data.getString("requestType"));
	}
}
