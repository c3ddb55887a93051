/*
 * Long-press handler that logs a "Search" event with action "Clicked" and opens
 * SearchableActivity. It returns true so the long press is consumed and no ordinary click follows.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnLongClickListener;

class SearchLongClickListener implements OnLongClickListener {
	
	final BaseActivity baseActivity;
	
	SearchLongClickListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onLongClick(View v) {
		final Bundle bundle = new Bundle();
		bundle.putString("Action", "Clicked");
		baseActivity.logEvent("Search", bundle);
		baseActivity.startBaseActivity(SearchableActivity.class);
		return true;
	}
}
