/*
 * Mirrors one cuisine checkbox into the pending filter of ShowOffersActivity: the row's checked
 * flag in positionArray_c and the list of cuisine names to filter by.
 */
package com.jalvovik.hdfc;

import android.widget.CompoundButton;

class CuisineCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ShowOffersActivity.CuisineAdapter adapter;
    private final int position;

    CuisineCheckListener(ShowOffersActivity.CuisineAdapter adapter, int position) {
	this.adapter = adapter;
	this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// positionArray_c must already hold an entry at this position, since List.set does not
			// grow a list; the name comes from the adapter's cuisines list at the same position.
			if (isChecked) {
				adapter.activity.positionArray_c.set(position, true);
				adapter.activity.filterOffersByThisCuisineList
						.add(adapter.cuisines.get(position));

			} else {
				adapter.activity.positionArray_c.set(position, false);
				adapter.activity.filterOffersByThisCuisineList
						.remove(adapter.cuisines.get(position));
				
			}
		
	}
}
