/*
 * Hides the soft keyboard when Done is pressed in a text field of the advanced search screen.
 */
package com.jalvovik.hdfc;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final AdvancSearchActivity activity;

    SearchEditorActionListener(AdvancSearchActivity activity) {
	this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// The city field's window token identifies the window whose keyboard is hidden.
				activity.inputMethodManager.hideSoftInputFromWindow(
						activity.cityText.getWindowToken(), 0);
				// Returning true consumes Done; any other action returns false so its default
				// handling proceeds.
				return true;
			}
			return false;
		}
}
