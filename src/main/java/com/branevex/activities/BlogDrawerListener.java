/*
 * Handles a drawer entry by opening the in-app BrowserActivity on a fixed blog address, passed as
 * the "url" extra. Unlike most drawer listeners here, it logs no event before returning true.
 */
package com.branevex.activities;

import android.content.Intent;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class BlogDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	BlogDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		final Intent browser = new Intent(baseActivity.context, BrowserActivity.class);
		browser.putExtra("url", "http://appvendor.example/blog/");
		baseActivity.startActivity(browser);
		return true;
	}		
}
