/*
 * Opens the offer detail screen for a tapped row of the offers list. Nine fields of the row's map
 * in the activity's adapter are copied into a Bundle, with latitude and longitude renamed
 * o_latitude and o_longitude. An origin point is added for the detail screen.
 */
package com.jalvovik.hdfc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class OfferItemClickListener implements AdapterView.OnItemClickListener{

	final ShowOffersActivity activity;
	
	OfferItemClickListener(final ShowOffersActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Logs the row's whole map and its name at verbose level.
		Log.v("Item Clicked",activity.oDataAdapter.getItem(position).toString() + ",\n NAME:"+ activity.oDataAdapter.getItem(position).get("name"));
		Intent intent = new Intent(activity, OffersDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("address",activity.oDataAdapter.getItem(position).get("address"));
		b.putString("otype",activity.oDataAdapter.getItem(position).get("otype"));
		b.putString("name",activity.oDataAdapter.getItem(position).get("name"));
		b.putString("offers",activity.oDataAdapter.getItem(position).get("offers"));
		b.putString("category",activity.oDataAdapter.getItem(position).get("category"));
		b.putString("subcategory",activity.oDataAdapter.getItem(position).get("subcategory"));
		b.putString("validity",activity.oDataAdapter.getItem(position).get("validity"));
		b.putString("o_latitude",activity.oDataAdapter.getItem(position).get("latitude"));
		b.putString("o_longitude",activity.oDataAdapter.getItem(position).get("longitude"));
		
		// With a non-null current longitude, the current position and Locality are sent and
		// from_current_location is true; otherwise the entered-city coordinates go with false and
		// no Locality key.
		if(activity.CurrentLon!=null && activity.CurrentLon!=null){
			b.putString("c_latitude",activity.CurrentLat);
			b.putString("c_longitude",activity.CurrentLon);
			b.putBoolean("from_current_location", true);
			b.putString("Locality",activity.Locality);
		}else{
			b.putString("c_latitude",activity.latEnterCity);
			b.putString("c_longitude",activity.lonEnterCity);
			b.putBoolean("from_current_location", false);
		}
		intent.putExtras(b);
				
		activity.startActivity(intent);
	}

}
