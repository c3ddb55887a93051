/*
 * Returns from settings to the map: a click finishes the settings activity and then starts a new
 * map view activity from it.
 */
package com.jalvovik.hdfc;

import android.content.Intent;
import android.view.View;

class BackToMapClickListener implements View.OnClickListener{

	final SettingsActivity activity;
	
	BackToMapClickListener(final SettingsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.finish();
		Intent intent = new Intent(activity, MapViewActivity.class);
		activity.startActivity(intent);
	}

}
