/*
 * Copies the chosen city spinner entry into the city text field of the advanced search screen,
 * using the entry's toString text.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

class CitySpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final AdvancSearchActivity activity;

    CitySpinnerSelectListener(AdvancSearchActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			activity.cityText.setText(arg0.getItemAtPosition(arg2).toString());
		}

	/**
	 * When the spinner loses its selection, the city field keeps whatever text it already had.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	
	}
}
