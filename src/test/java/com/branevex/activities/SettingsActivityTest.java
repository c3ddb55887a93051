package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * The settings screen lists the preferences of R.xml.preferences; tapping "Show cash card"
	 * turns it off in the default preferences, where the category screen reads it.
	 */
	@Test
	public void tappingShowCashCardTurnsItOffWhereTheSummaryReadsIt() throws Exception {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		}
		// the SettingsFragment's list, placed over the activity's content
		ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		ListAdapter adapter = list.getAdapter();
		int row = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && "show_cash_card".equals(((Preference) item).getKey())) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		View rowView = adapter.getView(row, null, list);
		assertTrue(texts(rowView, new ArrayList<String>()).contains("Show cash card"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_cash_card", true));

		list.performItemClick(rowView, row, adapter.getItemId(row));

		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_cash_card", true));
		assertEquals(false, ((android.preference.CheckBoxPreference) adapter.getItem(row)).isChecked());
	}

	static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
