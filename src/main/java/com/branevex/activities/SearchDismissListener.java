/*
 * On search dismissal, restores categoryViewTypeItem and iconifies categorySearchView, undoing the
 * focus listener's hiding of that item.
 */
package com.branevex.activities;

import android.app.SearchManager;

class SearchDismissListener implements SearchManager.OnDismissListener {
	
	final BaseActivity baseActivity;
	
	SearchDismissListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onDismiss() {
		baseActivity.categoryViewTypeItem.setVisible(true);
		baseActivity.categorySearchView.setIconified(true);
	}
}
