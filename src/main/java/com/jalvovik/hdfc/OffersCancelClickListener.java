/*
 * Closes the offers dialog: a click on the view calls cancel on the dialog given at construction,
 * so its cancel listener, if any, runs.
 */
package com.jalvovik.hdfc;

import android.view.View;

class OffersCancelClickListener implements View.OnClickListener{

	private final ShowOffersActivity.OffersDialog dialog;
	final ShowOffersActivity activity;
	
	OffersCancelClickListener(final ShowOffersActivity activity, final ShowOffersActivity.OffersDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
