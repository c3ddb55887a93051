package com.pritafen.hdfc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.jalvovik.hdfc.HDFCBankEntriesTest;
import com.jalvovik.hdfc.ViewUIPayActivity;
import com.pritafen.server.UpiServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.npci.upi.security.services.CLServices;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The UPI screens against the UPI server stand-in: the WebView's posts go to it over HTTP, and the
 * pages it answers call the screen's JS bridge, as a renderer would (RendererWebView). The NPCI CL
 * stand-in hands over the credentials each test sets.
 */
@RunWith(RobolectricTestRunner.class)
// Utils builds its endpoint URLs once, when it loads: a sandbox of this class's own (the stand-in's
// package instrumented) loads it after the property is set, whichever tests ran before
@Config(shadows = UpiServerTest.RendererWebView.class, instrumentedPackages = "com.pritafen.server")
public class UpiServerTest {

	private static UpiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = UpiServer.start(0);
		// read once, where Utils builds its endpoint URLs
		System.setProperty("pritafen.upi.url", server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("pritafen.upi.url");
		server.stop();
	}

	@Before
	public void device() {
		Application app = RuntimeEnvironment.getApplication();
		((ShadowApplication) Shadow.extract(app)).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION);
		((ShadowTelephonyManager) Shadow.extract(app.getSystemService(Context.TELEPHONY_SERVICE)))
				.setDeviceId("356938035643809");
		RendererWebView.history.clear();
	}

	@Test
	public void mpinSetOnTheUpiScreenIsAcceptedForABalanceFromTheLedger() throws Exception {
		boundWithMpin("1234");

		CLServices.setCredentialResult(credentials("MPIN", "1234"));
		tap("balEnq");
		assertShown("Available balance in XXXXXXXXXX4321: INR 12500.00");
	}

	@Test
	public void changedMpinRefusesTheOldOne() throws Exception {
		boundWithMpin("1234");

		CLServices.setCredentialResult(credentials("MPIN", "1234", "NMPIN", "5678"));
		tap("changeMpin");
		assertShown("MPIN changed for XXXXXXXXXX4321");
		CLServices.setCredentialResult(credentials("MPIN", "1234"));
		tap("balEnq");
		assertShown("Incorrect MPIN.");
	}

	@Test
	public void linkPaymentWithTheRightMpinFailsWhenNoTestApprovedIt() throws Exception {
		boundWithMpin("1234");
		Activity link = Robolectric.buildActivity(ViewUIPayActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("upi://pay?pa=shop@hdfcbank&pn=Corner%20Shop&am=250.00&tr=ORD42&tn=Groceries&cu=INR"))).setup().get();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class,
				((ShadowActivity) Shadow.extract(link)).getNextStartedActivity()).setup().get();

		CLServices.setCredentialResult(credentials("MPIN", "1234"));
		tap("mpin");

		String response = ((ShadowActivity) Shadow.extract(pay)).getResultIntent().getStringExtra("response");
		assertTrue(response, response.contains("responseCode=U30") && response.contains("Status=FAILURE&txnRef=ORD42"));
		assertEquals("12500.00", server.balance("A5001").toPlainString());
	}

	/**
	 * Job 114: money sent from the UPI home page, to the payee address and amount the user types in,
	 * reaches the stand-in: a wrong MPIN is refused, the right one gets its answer (no approval on its own).
	 */
	@Test
	public void moneySentFromTheHomePageRefusesAWrongMpinAndAnswersTheRightOne() throws Exception {
		boundWithMpin("1234");
		CLServices.setCredentialResult(credentials("MPIN", "9999"));
		sendMoney("shop@hdfcbank", "250.00");
		assertShown("Payment of INR 250.00 to shop@hdfcbank: FAILURE (ZM)");
		CLServices.setCredentialResult(credentials("MPIN", "1234"));
		sendMoney("shop@hdfcbank", "250.00");
		assertShown("Payment of INR 250.00 to shop@hdfcbank: FAILURE (U30)");
	}

	/** A link on the UPI screen's page to a site outside the UPI server opens in the browser, not in the page. */
	@Test
	public void linkToAnOutsideSiteOpensInTheBrowserNotInTheUpiPage() throws Exception {
		MainActivity upi = Robolectric.buildActivity(MainActivity.class, HDFCBankEntriesTest.openEntry("UPI")).setup().get();
		WebView view = (WebView) upi.findViewById(com.pritafen.hdfc.R.id.webViewPay);
		RendererWebView page = Shadow.extract(view);
		// A link among the UPI server's own pages stays in the page.
		page.getWebViewClient().shouldOverrideUrlLoading(view, server.getUrl() + "checkDevice");
		assertEquals(server.getUrl() + "checkDevice", page.getLastLoadedUrl());

		page.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.npci.example/upi/faq");
		assertEquals(server.getUrl() + "checkDevice", page.getLastLoadedUrl());
		Intent browser = ((ShadowActivity) Shadow.extract(upi)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.npci.example/upi/faq", browser.getDataString());
	}

	/**
	 * The UPI screen opened from the bank page's entry, with its session token: the device is bound
	 * and an MPIN set with the OTP sent.
	 */
	private static void boundWithMpin(String mpin) throws Exception {
		Robolectric.buildActivity(MainActivity.class, HDFCBankEntriesTest.openEntry("UPI")).setup().get();
		CLServices.setCredentialResult(credentials("OTP", server.issuedOtp("9800000001"), "MPIN", mpin));
		tap("otpMpin");
		assertShown("MPIN set for XXXXXXXXXX4321");
	}

	/**
	 * Taps the button that calls the bridge method on the latest page that has one (the user goes back
	 * to the menu), and waits for the next page.
	 */
	private static void tap(String method) throws Exception {
		Pattern onclick = Pattern.compile("onclick=\"(Android\\." + method + "\\('[^']*'\\))\"");
		Matcher button = null;
		for (int i = RendererWebView.history.size() - 1; i >= 0 && button == null; i--) {
			Matcher m = onclick.matcher(RendererWebView.history.get(i));
			button = m.find() ? m : null;
		}
		assertTrue(RendererWebView.history.toString(), button != null);
		int pages = RendererWebView.history.size();
		RendererWebView.run(RendererWebView.last, button.group(1));
		awaitPage(pages);
	}

	/** Fills the home page's send-money form and submits it, as the WebView posts a form; waits for the next page. */
	private static void sendMoney(String payeeAddr, String amount) throws Exception {
		Matcher form = Pattern.compile("<form method=\"post\" action=\"(\\w+)\">(.*?)</form>").matcher(RendererWebView.history.get(0));
		assertTrue(RendererWebView.history.get(0), form.find());
		StringBuilder fields = new StringBuilder("payeeAddr=" + URLEncoder.encode(payeeAddr, "UTF-8") + "&amount=" + amount);
		for (Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form.group(2)); hidden.find(); ) {
			fields.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
		}
		int pages = RendererWebView.history.size();
		RendererWebView.last.postUrl(server.getUrl() + form.group(1), fields.toString().getBytes(StandardCharsets.UTF_8));
		// its answer hands the line to the mpin bridge, whose post brings the payment's answer
		awaitPage(pages + 1);
	}

	/** Waits until more than the given number of pages came. */
	private static void awaitPage(int pages) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; RendererWebView.history.size() <= pages && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The screen showed the text (the pages' results reach the user as toasts). */
	private static void assertShown(String text) {
		List<String> pages = RendererWebView.history;
		assertTrue(pages.get(pages.size() - 1), ShadowToast.showedToast(text));
	}

	/** Credential blocks as the CL hands them; the CL stand-in encrypts nothing: Base64 of the digits. */
	private static Bundle credentials(String... subTypeAndDigits) throws Exception {
		HashMap<String, String> blocks = new HashMap<String, String>();
		for (int i = 0; i < subTypeAndDigits.length; i += 2) {
			JSONObject data = new JSONObject().put("code", "NPCI").put("ki", "20150822").put("encryptedBase64String",
					Base64.encodeToString(subTypeAndDigits[i + 1].getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
			blocks.put(subTypeAndDigits[i], new JSONObject().put("type", "OTP".equals(subTypeAndDigits[i]) ? "OTP" : "PIN")
					.put("subType", subTypeAndDigits[i]).put("data", data).toString());
		}
		Bundle result = new Bundle();
		result.putSerializable("credBlocks", blocks);
		return result;
	}

	/** Posts to the server over HTTP and runs the page's script calls to the JS bridges. */
	@Implements(WebView.class)
	public static class RendererWebView extends ShadowWebView {

		static final List<String> history = new ArrayList<String>();
		static RendererWebView last;
		/** The page shown: the last one answered. */
		protected String page = "";
		private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\('((?:[^'\\\\]|\\\\.)*)'\\)");

		@Implementation
		protected void postUrl(String url, byte[] postData) throws Exception {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(postData);
			}
			show(connection);
		}

		/** Shows the connection's answer and runs its scripts' calls to the JS bridges. */
		protected void show(URLConnection connection) throws Exception {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(body);
			}
			page = body.toString("UTF-8");
			last = this;
			history.add(page);
			Matcher script = Pattern.compile("<script>(.*?)</script>").matcher(page);
			while (script.find()) {
				run(this, script.group(1));
			}
		}

		static void run(RendererWebView view, String js) throws Exception {
			Matcher call = CALL.matcher(js);
			while (call.find()) {
				Object bridge = view.getJavascriptInterface(call.group(1));
				String arg = call.group(3).replace("\\'", "'").replace("\\\\", "\\");
				Method method = bridge.getClass().getMethod(call.group(2), String.class);
				method.setAccessible(true);
				method.invoke(bridge, arg);
			}
		}
	}
}
