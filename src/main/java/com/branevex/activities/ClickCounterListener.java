/*
 * Passes every click on its view to the activity's clickCounter(), ignoring which view fired.
 */
package com.branevex.activities;

import android.view.View;
import android.view.View.OnClickListener;

class ClickCounterListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	ClickCounterListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		baseActivity.clickCounter();
	}
}
