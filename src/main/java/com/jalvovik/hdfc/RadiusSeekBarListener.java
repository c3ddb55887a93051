/*
 * Turns seek-bar progress into a search radius on the advanced search screen and shows it in the
 * radius label.
 */
package com.jalvovik.hdfc;

import android.widget.SeekBar;
import android.widget.TextView;

class RadiusSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final AdvancSearchActivity activity;

	RadiusSeekBarListener(AdvancSearchActivity advancSearchActivity)
	{
		activity = advancSearchActivity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		activity.lastRadiusStep = progress;
		// The radius is linear in the step: progress 0 gives 100 m, progress 10 gives 100 + 990 =
		// 1090 m.
		activity.radiusMeters = 100 + progress * 99;
		// radius holds radiusMeters / 1000 as text, and the label is formatted from the meter
		// value.
		activity.radius = "" + activity.radiusMeters / 1000;
		((TextView) activity.findViewById(R.id.radius)).setText("("+activity.formatRadius(activity.radiusMeters)+")");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}
}
