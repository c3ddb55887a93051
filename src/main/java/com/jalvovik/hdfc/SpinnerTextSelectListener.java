/*
 * Copies the chosen spinner entry into the area text field; position 0 clears the field instead,
 * so the first entry means no area.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

class SpinnerTextSelectListener implements AdapterView.OnItemSelectedListener {
    final AdvancSearchActivity activity;

    SpinnerTextSelectListener(AdvancSearchActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// Selecting position 2 sets that entry's toString text; selecting position 0 sets an
			// empty string.
			if (arg2 != 0)
				activity.areaText.setText(arg0.getItemAtPosition(arg2)
						.toString());
			else
				activity.areaText.setText("");

		}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	
	}
}
