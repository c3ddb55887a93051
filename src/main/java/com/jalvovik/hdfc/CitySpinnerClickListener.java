/*
 * Lets a click on another view open the city spinner of ContactsActivity, then sets the activity's
 * temp flag to true.
 */
package com.jalvovik.hdfc;

import android.view.View;

class CitySpinnerClickListener implements View.OnClickListener {
    final ContactsActivity activity;

    CitySpinnerClickListener(ContactsActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {

			activity.cityspinner.performClick();
			activity.temp = true;
		}
}
