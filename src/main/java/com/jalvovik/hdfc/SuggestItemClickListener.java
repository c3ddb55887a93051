/*
 * When a suggestion row is picked, starts a geocode search for its address, hides the suggestion
 * list and puts the address into the search box. The held GeocodeSearchTask is used only to reach
 * the activity.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

class SuggestItemClickListener implements AdapterView.OnItemClickListener {

	final MapViewActivity.GeocodeSearchTask suggestAdapter;
	SuggestItemClickListener(MapViewActivity.GeocodeSearchTask suggestAdapter){
		this.suggestAdapter = suggestAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String address = suggestAdapter.activity.suggestData.get(position).get("address");
		// A search runs only for an address longer than one character, but the text is still
		// written to the search box either way.
		if(address.length()>1){
			suggestAdapter.activity.mGetSearchData =  (MapViewActivity.GeocodeSearchTask)suggestAdapter.activity. new GeocodeSearchTask().execute(
					new String[] {address}
					);
		}
		suggestAdapter.activity.suggestlist.setVisibility(View.GONE);
		suggestAdapter.activity.searcharea.setText(address);
		

	}

}
