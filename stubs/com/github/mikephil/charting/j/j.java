// Stand-in for MPAndroidChart (obfuscated build), a plain chart renderer.
package com.github.mikephil.charting.j;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;

/**
 * Stand-in for chart helpers under an obfuscated name: sets a pie chart up, and shows the text of
 * a touched slice.
 */
public final class j {

	private j() {
	}

	/**
	 * Sets a pie chart up: with or without the hole that holds the centre text, with the listener
	 * told of touched slices (may be null), touchable or not.
	 */
	public static void a(PieChart chart, boolean drawHole,
			com.github.mikephil.charting.h.d listener, boolean touchEnabled) {
		chart.setDrawHole(drawHole);
		chart.a(listener);
		chart.setTouchEnabled(touchEnabled);
	}

	/**
	 * Shows the text of a touched slice for a short time, on the slice's colour, just under the
	 * action bar.
	 */
	public static void a(FragmentActivity activity, int color, String text, int actionBarSize) {
		if (activity == null) {
			return;
		}
		TextView view = new TextView(activity);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(color);
		int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		Toast toast = new Toast(activity);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, actionBarSize);
		toast.show();
	}
}
