/*
 * Shows the terms of use by reading tnc.html through the inherited storage helper and loading it
 * into a WebView as UTF-8 HTML. The save action just closes the screen, and the home button and
 * PIN lock are both switched off here.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.util.Xml;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.branevex.whizlib.R;

public class TnCActivity extends BaseActivity {

	private WebView tncWebView;
	protected String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
	protected String encoding = Xml.Encoding.UTF_8.toString();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setTitle("Terms of Use");
    	tncWebView = (WebView) findViewById(R.id.faq_webview);
		String tnc = storage.readFile("tnc.html");
		tncWebView.loadDataWithBaseURL("app://tnc", tnc, mimeType, encoding, "file:///");
    }

    @Override
	protected void initContentView() {
		setContentView(R.layout.tnc_view);
	}
    
    @Override
    public String getScreenName() {
    	return "Terms of Use";
    }
    
    @Override
    protected boolean onSaveMenuItemClicked() {
    	finish();
		return true;
    }
    
    @Override
    public boolean isSaveEnabled() {
		return true;
	}
    
    @Override
    public boolean isHomeEnabled() {
    	return false;
    }
    
    @Override
    protected boolean showPinLock() {
    	return false;
    }
}
