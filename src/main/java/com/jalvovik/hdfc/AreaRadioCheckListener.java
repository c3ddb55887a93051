/*
 * Keeps the area filter of ShowOffersActivity in step with one radio button in the area list,
 * identified by its row position.
 */
package com.jalvovik.hdfc;

import android.widget.CompoundButton;
import android.widget.RadioButton;

class AreaRadioCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ShowOffersActivity.AreaFilterAdapter adapter;
    private final int position;

    AreaRadioCheckListener(ShowOffersActivity.AreaFilterAdapter adapter, int position) {
	this.adapter = adapter;
	this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// On check, the button's label becomes the pending area filter and its row is
			// remembered; notifyDataSetChanged then redraws every row. On uncheck, only this row's
			// flag in checkedStates is cleared.
			if (isChecked) {
				adapter.activity.filterOffersByThisArea = ((RadioButton) buttonView)
						.getText().toString();
				adapter.selectionMade = true;
				adapter.activity.selectedAreaRadioPosition = position;
				adapter.notifyDataSetChanged();
			} else
				adapter.checkedStates.set(position, false);

		}
}
