/*
 * Saves the settings screen and returns to the map. The radio selections update gpsFlag and
 * manFlag, and the values are committed to the activity's preferences. Then either an alert asks
 * for a location, or MapViewActivity is reopened with the settings in its extras.
 */
package com.jalvovik.hdfc;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

class SaveSettingsClickListener implements View.OnClickListener{

	final SettingsActivity activity;
	
	SaveSettingsClickListener(final SettingsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// With the GPS radio selected, manual mode is turned off. The location radio only clears
		// gpsFlag, and with neither selected both flags keep their values.
		if(activity.gpsRadio.isSelected()){
			activity.gpsFlag = true;
			activity.manFlag = false;
		}
		if(activity.locationRadio.isSelected()){
			activity.gpsFlag = false;
		}
				
		SharedPreferences.Editor ed = activity.preferences.edit();
		ed.putString("city",activity.searchText.getText().toString());
		ed.putInt("radius", activity.radius);
		ed.putBoolean("gpsFlag", activity.gpsFlag);
		ed.putInt("selectProgress", activity.selectProgress);
		ed.putBoolean("manFlag", activity.manFlag);
		ed.commit();
		
		// This default applies after the commit, so a radius of 0 is stored as 0 but passed on as
		// 500.
		if(activity.radius == 0)
			activity.radius = 500;
		
		activity.savedPlace = String.valueOf(activity.radius);
						
		// In manual mode a location shorter than two characters, such as A, shows the alert and
		// stays on this screen; preferences are already saved by then.
		if(activity.manFlag && activity.searchText.getText().toString().length()<2){
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
			AlertDialog dialog = alertbox.create();
			dialog.setTitle("Alert");
			dialog.setMessage("Please Enter Location");
			
			dialog.setButton("OK",new DialogDismissClickListener(this, dialog));
			
			dialog.show();
			activity.searchText.clearFocus();
		}else{
			Bundle bundle = new Bundle();
			bundle.putBoolean("setting", true);
			bundle.putBoolean("gpsFlag", activity.gpsFlag);
			bundle.putBoolean("manFlag", activity.manFlag);
			bundle.putString("area",activity.searchText.getText().toString());
			bundle.putString("radius",activity.savedPlace);
			bundle.putString("lat",activity.latitude);
			bundle.putString("lon",activity.longitude);
			bundle.putString("nameParam", MapViewActivity.userType);
			
			Intent pass_intent = new Intent(activity,MapViewActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a map activity already in the task instead of
			// stacking another.
			pass_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		    			   	
			pass_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pass_intent.putExtras(bundle);
			activity.startActivity(pass_intent);
		}
	}

}
