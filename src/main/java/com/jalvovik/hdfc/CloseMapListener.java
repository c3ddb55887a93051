/*
 * Click handler that finishes the map activity it was built with.
 */
package com.jalvovik.hdfc;

import android.view.View;

class CloseMapListener implements View.OnClickListener {
	final MapViewActivity activity;

	CloseMapListener(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;
	}

	@Override
	public void onClick(View v)
	{
		// finish() closes the activity and returns the user to the screen that started it.
		activity.finish();
	}
}
