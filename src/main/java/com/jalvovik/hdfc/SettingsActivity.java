package com.jalvovik.hdfc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Settings of the ATM/branch locator: search around the GPS position or around a typed place, and
 * the search radius. They are kept in the "settings" preferences (city, radius, gpsFlag,
 * selectProgress, manFlag), which MapViewActivity reads.
 */
public class SettingsActivity extends Activity {

	SharedPreferences preferences;
	RadioButton gpsRadio;
	RadioButton locationRadio;
	EditText searchText;
	boolean gpsFlag;
	boolean manFlag;
	int radius;
	int selectProgress;
	String savedPlace;
	String latitude;
	String longitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("settings", MODE_PRIVATE);
		gpsFlag = preferences.getBoolean("gpsFlag", true);
		manFlag = preferences.getBoolean("manFlag", false);
		selectProgress = preferences.getInt("selectProgress", 0);
		radius = preferences.getInt("radius", selectProgress * 99 + 100);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		RadioGroup group = new RadioGroup(this);
		gpsRadio = new RadioButton(this);
		gpsRadio.setId(View.generateViewId());
		gpsRadio.setText("My Location");
		locationRadio = new RadioButton(this);
		locationRadio.setId(View.generateViewId());
		locationRadio.setText("Other Location");
		group.addView(gpsRadio);
		group.addView(locationRadio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				gpsRadio.setSelected(checkedId == gpsRadio.getId());
				locationRadio.setSelected(checkedId == locationRadio.getId());
				if (locationRadio.isSelected()) {
					manFlag = true;
				}
			}
		});
		group.check(gpsFlag ? gpsRadio.getId() : locationRadio.getId());
		root.addView(group);

		searchText = new EditText(this);
		searchText.setHint("City / Area");
		searchText.setText(preferences.getString("city", ""));
		String lastLocation = getIntent().getStringExtra("lastlocation");
		if (searchText.length() == 0 && lastLocation != null && !lastLocation.equalsIgnoreCase("My Location")) {
			searchText.setText(lastLocation);
		}
		root.addView(searchText);

		TextView radiusText = new TextView(this);
		radiusText.setId(R.id.radius);
		radiusText.setText(formatDistance(radius));
		root.addView(radiusText);
		SeekBar seekBar = new SeekBar(this);
		seekBar.setMax(100);
		seekBar.setProgress(selectProgress);
		seekBar.setOnSeekBarChangeListener(new SettingsRadiusSeekBarListener(this));
		root.addView(seekBar);

		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new SaveSettingsClickListener(this));
		root.addView(save);
		Button backToMap = new Button(this);
		backToMap.setText("Back to Map");
		backToMap.setOnClickListener(new BackToMapClickListener(this));
		root.addView(backToMap);
		setContentView(root);

		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location != null) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
		}
	}

	/** The radius as shown beside the seek bar: "850 M" below a kilometre, else e.g. "2.5 KM". */
	String formatDistance(int meters) {
		if (meters < 1000) {
			return meters + " M";
		}
		return String.format(java.util.Locale.US, "%.1f KM", meters / 1000f);
	}
}
