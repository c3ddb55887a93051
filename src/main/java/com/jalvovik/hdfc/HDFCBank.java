package com.jalvovik.hdfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import haibison.android.lockpattern.LockPatternActivity;

/**
 * Main screen of the bank app: a WebView showing the web app from the assets. Native code talks to
 * the page by loading "javascript:" URLs into it (setOTP, onNotificationClick,
 * onNotificationUPIClick, setFontScale, callVBLogout); the page opens the native screens (locator,
 * offers) through the "Android" interface. A notification that opened this screen is handed to the
 * page once it has loaded.
 */
public class HDFCBank extends Activity {

	static final String START_URL = "file:///android_asset/www/index.html";

	private static HDFCBank instance;

	/** The web view of the running screen. */
	public static WebView webView;

	/** JSON of the last notification handed to the page. */
	public static String lastCampaign;

	WebView appView;
	ProgressDialog progressDialog;
	/** The intent that started this screen. */
	Intent intent;
	String fontSizeName;
	private boolean pageLoaded;

	public static HDFCBank getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		intent = getIntent();
		fontSizeName = getFontSizeName();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);

		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.getSettings().setDomStorageEnabled(true);
		appView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (pageLoaded) {
					return;
				}
				pageLoaded = true;
				appView.post(new FontScaleRunnable(HDFCBank.this));
				if (intent.hasExtra("data")) {
					appView.post(new NotificationClickRunnable(HDFCBank.this, intent));
				} else if (isNotificationClick(intent)) {
					appView.post(new CampaignNotificationClickRunnable(HDFCBank.this));
				}
			}
		});
		appView.addJavascriptInterface(this, "Android");
		webView = appView;
		setContentView(appView);
		if (isNotificationClick(intent)) {
			progressDialog.show();
		}
		loadUrl(START_URL);
		startService(new Intent(this, com.jalvovik.services.LBSManagerServiceNew.class));
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		setIntent(newIntent);
		if (isNotificationClick(newIntent)) {
			progressDialog.show();
			appView.post(new NotificationClickRunnable(this, newIntent));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String size = getFontSizeName();
		if (pageLoaded && !size.equals(fontSizeName)) {
			fontSizeName = size;
			appView.post(new FontScaleRefreshRunnable(this));
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		if (webView == appView) {
			webView = null;
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (appView.canGoBack()) {
			appView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/** Hands the pattern screen's result to the page's onLockPattern: request code 1 draws a new pattern, 2 checks one. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 || requestCode == 2) {
			JSONObject json = new JSONObject();
			try {
				json.put("requestCode", requestCode);
				json.put("ok", resultCode == RESULT_OK);
				if (data != null && data.hasExtra(LockPatternActivity.EXTRA_PATTERN)) {
					json.put("pattern", new String(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));
				}
			} catch (JSONException e) {
				Log.e("HDFCBank", "onActivityResult", e);
			}
			loadUrl("javascript:onLockPattern( " + json + " );");
		}
	}

	/** Called by the page: opens the pattern screen to draw a new pattern. */
	@JavascriptInterface
	public void newPattern() {
		appView.post(new LockPatternShowRunnable());
	}

	/** Called by the page: opens the pattern screen to check the pattern drawn against pattern. */
	@JavascriptInterface
	public void checkPattern(String pattern) {
		appView.post(new LockPatternSetupRunnable(pattern));
	}

	/** Loads url, a page or a "javascript:" call, into the web view. */
	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	/**
	 * Called by the page: opens the app's screen className, with the fields of the JSON data as
	 * extras (Strings; arrays as String arrays).
	 */
	@JavascriptInterface
	public void showNativePage(String className, String data) throws JSONException {
		Intent page = new Intent().setClassName(this, className);
		JSONObject extras = new JSONObject(data);
		for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONArray array = extras.optJSONArray(key);
			if (array == null) {
				page.putExtra(key, extras.getString(key));
				continue;
			}
			String[] values = new String[array.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = array.getString(i);
			}
			page.putExtra(key, values);
		}
		startActivity(page);
	}

	/**
	 * Builds the JSON handed to the page's onNotificationClick from a notification's extras: the
	 * SMS rule alerts (Title, Message, buttonText, template, btnClicked1) and the nearby-offer
	 * alerts (NOTIFICATION_TYPE, OFFERID, ID, MESSAGE).
	 */
	String buildJsonData(Intent data) {
		JSONObject json = new JSONObject();
		String[] keys = {"Title", "Message", "buttonText", "template", "btnClicked1",
				"NOTIFICATION_TYPE", "OFFERID", "ID", "MESSAGE"};
		try {
			for (String key : keys) {
				String value = data.getStringExtra(key);
				if (value != null) {
					json.put(key, value);
				}
			}
		} catch (JSONException e) {
			Log.e("HDFCBank", "buildJsonData", e);
		}
		return json.toString();
	}

	/** Whether the intent comes from one of the app's notifications. */
	private static boolean isNotificationClick(Intent data) {
		return data != null && (data.hasExtra("notifyId") || data.hasExtra("NOTIFICATION_TYPE")
				|| data.hasExtra("data"));
	}

	/** The page's name of the system font scale. */
	private String getFontSizeName() {
		float scale = getResources().getConfiguration().fontScale;
		if (scale < 1f) {
			return "small";
		} else if (scale > 1.15f) {
			return "xlarge";
		} else if (scale > 1f) {
			return "large";
		}
		return "normal";
	}
}
