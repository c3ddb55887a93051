package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** Job 107: the locator settings are saved and the map is opened with them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void savingAManualPlaceStoresTheRadiusAndOpensTheMapThere() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.locationRadio.setChecked(true);
		settings.searchText.setText("Andheri, Mumbai");
		SeekBar seekBar = findSeekBar(settings);
		seekBar.setProgress(20);
		assertEquals(settings.formatDistance(2080), ((TextView) settings.findViewById(R.id.radius)).getText().toString());

		new SaveSettingsClickListener(settings).onClick(null);

		SharedPreferences prefs = settings.getSharedPreferences("settings", 0);
		assertEquals(2080, prefs.getInt("radius", -1));
		assertEquals("Andheri, Mumbai", prefs.getString("city", null));
		assertEquals(false, prefs.getBoolean("gpsFlag", true));
		Intent map = ((ShadowActivity) Shadow.extract(settings)).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("manFlag", false));
		assertEquals("2080", map.getStringExtra("radius"));
		assertEquals("Andheri, Mumbai", map.getStringExtra("area"));
	}

	static SeekBar findSeekBar(SettingsActivity settings) {
		android.view.ViewGroup root = (android.view.ViewGroup) settings.findViewById(R.id.radius).getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof SeekBar) {
				return (SeekBar) root.getChildAt(i);
			}
		}
		throw new AssertionError("no seek bar");
	}
}
