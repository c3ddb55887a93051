/*
 * Hides the soft keyboard whenever a spinner item is selected on the advanced search screen.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

class SpinnerKeyboardHideListener implements AdapterView.OnItemSelectedListener {
    final AdvancSearchActivity activity;

    SpinnerKeyboardHideListener(AdvancSearchActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// The window token comes from the focused view, so some view must have focus when a
			// selection arrives.
			activity.inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(),
					3);

		}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	
	}
}
