package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.pritafen.hdfc.activity.PayActivity;
import com.pritafen.hdfc.utils.Constant;
import com.pritafen.hdfc.utils.EncUtil;
import com.pritafen.hdfc.utils.Utils;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs of area S: paying from a upi:// link through ViewUIPayActivity and PayActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewUIPayActivityTest.PostRecordingWebView.class)
public class ViewUIPayActivityTest {

	/** Records what a page posts, as the framework's WebView shadow does not. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	private static final String LINK = "upi://pay?pa=cornershop@hdfcbank&pn=Corner%20Shop&am=125.50&tr=ORD77&cu=INR";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		((ShadowApplication) Shadow.extract(context)).grantPermissions(
				android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.SEND_SMS,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() {
		Constant.xmlPayloadString = "";
	}

	/** Opens the link as a browser would and returns the PayActivity intent ViewUIPayActivity starts. */
	private Intent openLink(ViewUIPayActivity[] opened) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo info = context.getPackageManager().resolveActivity(view, 0);
		assertNotNull("no activity takes upi:// links", info);
		assertEquals(ViewUIPayActivity.class.getName(), info.activityInfo.name);
		opened[0] = Robolectric.buildActivity(ViewUIPayActivity.class, view).setup().get();
		return ((ShadowActivity) Shadow.extract(opened[0])).getNextStartedActivityForResult().intent;
	}

	@Test
	public void upiLinkStartsPayActivityWhichPostsThePaymentFields() throws Exception {
		Intent pay = openLink(new ViewUIPayActivity[1]);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("cornershop@hdfcbank", pay.getData().getQueryParameter("pa"));
		assertEquals("Corner Shop", pay.getData().getQueryParameter("pn"));
		assertEquals("125.50", pay.getData().getQueryParameter("am"));
		assertEquals("1001", pay.getStringExtra("PSPId"));

		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		ShadowLooper.idleMainLooper();
		PostRecordingWebView page = Shadow.extract(payActivity.findViewById(com.pritafen.hdfc.R.id.webViewPay));
		assertEquals(Utils.URL_TRANSPAY_INTENT, page.postedUrl);
		String line = new JSONObject(URLDecoder.decode(new String(page.postedData, "UTF-8"), "UTF-8"))
				.getString("requestMsg");
		String[] f = line.split("\\|", -1);
		assertEquals("ORD77", f[0]);
		assertEquals("cornershop@hdfcbank", f[1]);
		assertEquals("Corner Shop", f[2]);
		assertEquals("125.50", f[5]);
		assertEquals("INR", f[6]);
	}

	@Test
	public void paymentTheCredentialServiceRefusesEndsWithFailureToTheCaller() throws Exception {
		ViewUIPayActivity[] opened = new ViewUIPayActivity[1];
		Intent pay = openLink(opened);
		// A key token from an earlier key fetch and the list-keys XML, so the credential service is asked.
		context.getSharedPreferences("HDFCToken", Context.MODE_PRIVATE).edit()
				.putString("tokenapi", "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff").commit();
		Constant.xmlPayloadString = "<keys/>";
		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		ShadowLooper.idleMainLooper();
		PostRecordingWebView page = Shadow.extract(payActivity.findViewById(com.pritafen.hdfc.R.id.webViewPay));

		// The page asks for the MPIN of its transaction; the credential stand-in approves nothing.
		payActivity.mpin(new EncUtil().encmsg("TRN1|NPCI1|HDF0001|Corner Shop|lunch|125.50|9876543210"
				+ "|50100012345678|HDFC Bank|NA|NA|NA|me@hdfcbank|cornershop@hdfcbank|NUM|4"));
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("CL00:Credential service not available"));
		assertEquals("no MPIN may be submitted", Utils.URL_TRANSPAY_INTENT, page.postedUrl);
		assertFalse(payActivity.isFinishing());

		// The page reports the transaction failed; the caller of the link gets that response.
		payActivity.receipt("HDF0001|ZM|NA|FAILURE|ORD77");
		ShadowActivity payShadow = Shadow.extract(payActivity);
		assertTrue(payActivity.isFinishing());
		ShadowActivity viewShadow = Shadow.extract(opened[0]);
		viewShadow.receiveResult(pay, payShadow.getResultCode(), payShadow.getResultIntent());
		assertTrue(opened[0].isFinishing());
		assertEquals(Activity.RESULT_OK, viewShadow.getResultCode());
		String response = viewShadow.getResultIntent().getStringExtra("response");
		assertTrue(response, response.contains("Status=FAILURE"));
		assertTrue(response, response.contains("txnRef=ORD77"));
	}

	@Test
	public void leavingThePaymentScreenEndsTheLinkScreenWithCancelToTheCaller() throws Exception {
		ViewUIPayActivity[] opened = new ViewUIPayActivity[1];
		Intent pay = openLink(opened);
		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// The user leaves the payment screen (back, then Yes) before paying.
		payActivity.finish();
		ShadowActivity payShadow = Shadow.extract(payActivity);
		ShadowActivity viewShadow = Shadow.extract(opened[0]);
		viewShadow.receiveResult(pay, payShadow.getResultCode(), payShadow.getResultIntent());
		assertTrue(opened[0].isFinishing());
		assertEquals(Activity.RESULT_CANCELED, viewShadow.getResultCode());
	}

	@Test
	public void linkToAnOutsideSiteOpensInTheBrowserNotInThePaymentPage() throws Exception {
		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, openLink(new ViewUIPayActivity[1])).setup().get();
		WebView view = (WebView) payActivity.findViewById(com.pritafen.hdfc.R.id.webViewPay);
		PostRecordingWebView page = Shadow.extract(view);
		// A link among the UPI server's own pages stays in the page.
		page.getWebViewClient().shouldOverrideUrlLoading(view, Utils.Context_Path + "txnStatus");
		assertEquals(Utils.Context_Path + "txnStatus", page.getLastLoadedUrl());

		page.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.cornershop.example/orders/ORD77");
		assertEquals(Utils.Context_Path + "txnStatus", page.getLastLoadedUrl());
		Intent browser = ((ShadowActivity) Shadow.extract(payActivity)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.cornershop.example/orders/ORD77", browser.getDataString());
	}
}
