/*
 * Switches the action bar between a search layout and its normal layout as the search field gains
 * or loses focus.
 */
package com.branevex.activities;

import android.view.View;
import android.view.View.OnFocusChangeListener;

class SearchFocusChangeListener implements OnFocusChangeListener {
	
	final BaseActivity baseActivity;
	
	SearchFocusChangeListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus hides categoryViewTypeItem and the title. Losing focus brings both back
		// and also collapses categorySearchView to its icon.
		if(hasFocus) {
			baseActivity.categoryViewTypeItem.setVisible(false);
			baseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		} else {
			baseActivity.categoryViewTypeItem.setVisible(true);
			baseActivity.categorySearchView.setIconified(true);
			baseActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
	}
}
