package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.HashMap;

/**
 * Handles a tap on a row of the ATM, branch or place list: shows the place's address in the same
 * dialog as a tap on its map pin.
 */
class ShowListItemClickListener implements AdapterView.OnItemClickListener {

	final ShowListClickListener parent;

	ShowListItemClickListener(ShowListClickListener parent) {
		this.parent = parent;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		try {
			HashMap<String, String> place = (HashMap<String, String>) adapterView.getItemAtPosition(position);
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(place.get("latitude")) * 1e6),
					(int) (Double.parseDouble(place.get("longitude")) * 1e6));
			parent.activity.setItem(new OverlayItem(point, "Example Bank", place.get("address")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
