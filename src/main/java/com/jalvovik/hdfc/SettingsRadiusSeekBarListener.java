/*
 * Tracks the settings radius seek bar: each progress change stores the raw progress and a derived
 * radius on the activity and shows the formatted radius; touch start and stop do nothing.
 */
package com.jalvovik.hdfc;

import android.widget.SeekBar;
import android.widget.TextView;

class SettingsRadiusSeekBarListener implements SeekBar.OnSeekBarChangeListener{

	final SettingsActivity activity;
	
	SettingsRadiusSeekBarListener(final SettingsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.selectProgress = progress;
		// Progress 0 gives 100 and 10 gives 1090.
		activity.radius = progress * 99 + 100;
		TextView textSeekBarValue = (TextView) activity.findViewById(R.id.radius);
		textSeekBarValue.setText(activity.formatDistance(activity.radius));
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
     }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
