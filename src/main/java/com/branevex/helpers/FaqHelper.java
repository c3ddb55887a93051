package com.branevex.helpers;

import android.app.Activity;
import android.webkit.WebView;

import com.branevex.utils.AppStorage;
import com.branevex.whizlib.R;

/**
 * Shows an FAQ answer page, bundled under the "faq" assets folder, in the screen's FAQ web view.
 */
public final class FaqHelper {

	private static FaqHelper instance = null;

	public static synchronized FaqHelper getInstance() {
		if (instance == null) {
			instance = new FaqHelper();
		}
		return instance;
	}

	private FaqHelper() {
	}

	public void openPage(Activity activity, String page) {
		WebView webView = (WebView) activity.findViewById(R.id.faq_webview);
		String html = new AppStorage(activity).readAssetText("faq/" + page);
		webView.loadDataWithBaseURL("app://faqanswer", html, "text/html", "UTF-8", "file:///");
	}
}
