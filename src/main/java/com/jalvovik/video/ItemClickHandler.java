package com.jalvovik.video;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row taps are accepted and ignored, so no menu entry triggers an action.
 */
class ItemClickHandler implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	ItemClickHandler(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


	}

}
