/*
 * Opens the city suggestion dropdown on any touch of the city field of the advanced search screen.
 */
package com.jalvovik.hdfc;

import android.view.MotionEvent;
import android.view.View;

class AutoCompleteTouchListener implements View.OnTouchListener {
    final AdvancSearchActivity activity;

    AutoCompleteTouchListener(AdvancSearchActivity activity) {
	this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

			activity.cityText.showDropDown();

			// Returning false leaves the touch to the field's normal handling, so focus and typing
			// still work.
			return false;
		}
}
