/*
 * Shows the bundled faq/faq.html asset in a WebView with JavaScript enabled, loaded under a fixed
 * app base URL and titled FAQ. showMe hands a page name to FaqHelper to open.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.util.Xml;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.branevex.helpers.FaqHelper;
import com.branevex.whizlib.R;

public class FAQActivity extends BaseActivity {
    private WebView faqWebView;
    /**
     * MIME type and encoding passed to loadDataWithBaseURL; the type is looked up from the html
     * extension.
     */
    protected String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
    protected String encoding = Xml.Encoding.UTF_8.toString();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		faqWebView = (WebView) findViewById(R.id.faq_webview);
        faqWebView.loadDataWithBaseURL("app://faqanswer", storage.readAssetText("faq/faq.html"), mimeType, encoding, "file:///");
        faqWebView.getSettings().setJavaScriptEnabled(true);


		this.setTitle("FAQ");
	}
	
	public void showMe(String page) {
		FaqHelper.getInstance().openPage(this, page);
	}
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.faq_view);
	}

	@Override
	public String getScreenName() {
		return "FAQ";
	}
}
