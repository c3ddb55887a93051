/*
 * When the search UI is cancelled, shows categoryViewTypeItem again and collapses
 * categorySearchView to its icon, the same as the dismiss listener.
 */
package com.branevex.activities;

import android.app.SearchManager;

class SearchCancelListener implements SearchManager.OnCancelListener {
	
	final BaseActivity baseActivity;
	
	SearchCancelListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onCancel() {
		baseActivity.categoryViewTypeItem.setVisible(true);
		baseActivity.categorySearchView.setIconified(true);
	}
}
