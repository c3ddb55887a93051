package com.pritafen.hdfc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.pritafen.hdfc.utils.Constant;
import com.pritafen.hdfc.utils.EncUtil;
import com.pritafen.hdfc.utils.ParamDTO;
import com.pritafen.hdfc.utils.Utils;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 113 and 114: the encrypted request lines posted to the UPI backend. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUtilityTest {

	private Activity activity;
	private String postedUrl;
	private JSONObject postedBody;
	private WebView webView;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		webView = new WebView(activity) {
			@Override
			public void postUrl(String url, byte[] postData) {
				try {
					postedUrl = url;
					postedBody = new JSONObject(URLDecoder.decode(new String(postData, "UTF-8"), "UTF-8"));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		};
	}

	private String[] decryptedFields() throws Exception {
		// -1 keeps the empty field after a trailing "|"
		return new EncUtil().decmsg(postedBody.getString("requestMsg")).split("\\|", -1);
	}

	@Test
	public void payLineIsEncryptedInFieldOrderAndSentWithPspId() throws Exception {
		Constant.PSPSCODE = "1001";
		ParamDTO p = new ParamDTO();
		p.setPspCode("1001");
		p.setTrnRefNo("REF1");
		p.setTxnId("HDF0001");
		p.setMcredDataValue("cred==");
		p.setNpciRefNo("NPCI9");
		p.setAdd10("NA");

		assertTrue(ServiceUtility.executePay(webView, activity, p));

		assertEquals(Utils.URL_TRANSPAY, postedUrl);
		assertEquals("1001", postedBody.getString("PSPId"));
		assertFalse(postedBody.getString("requestMsg").contains("REF1"));
		String[] f = decryptedFields();
		assertEquals(32, f.length);
		assertEquals("1001", f[0]);
		assertEquals("REF1", f[1]);
		assertEquals("HDF0001", f[2]);
		assertEquals("cred==", f[6]);
		assertEquals("NPCI9", f[16]);
		assertEquals("NA", f[30]);
		assertEquals("", f[31]);
	}

	@Test
	public void deviceCheckLineFallsBackToDefaultLocationAndEndsWithServerToken() throws Exception {
		assertTrue(ServiceUtility.executePost(webView, activity, "server-token"));

		assertEquals(Utils.url, postedUrl);
		assertFalse(postedBody.has("PSPId"));
		String[] f = decryptedFields();
		assertEquals(26, f.length);
		assertEquals(Constant.GEOCODE, f[1]);
		assertEquals(Constant.LOCATION, f[2]);
		assertEquals(activity.getPackageName(), f[6]);
		assertEquals("server-token", f[25]);
	}
}
