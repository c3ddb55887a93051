/*
 * Closes the AddressDialog given at construction by calling its cancel method when the bound view
 * is clicked.
 */
package com.jalvovik.hdfc;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final MapViewActivity activity;
	private final MapViewActivity.AddressDialog task;

	CancelClickListener(MapViewActivity activity,MapViewActivity.AddressDialog task){
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void onClick(View view) {
		task.cancel();
		
	}


}
