/*
 * Filters the area suggestions as the user types, passing each new text to the area adapter's
 * filter.
 */
package com.jalvovik.hdfc;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final AdvancSearchActivity activity;

    SearchTextWatcher(AdvancSearchActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Filter.filter runs in the background and publishes results when done; a newer
			// request replaces one still pending.
			activity.areaAdapter.getFilter().filter(s);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
}
