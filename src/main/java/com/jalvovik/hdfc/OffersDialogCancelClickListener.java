/*
 * Closes the address dialog of the offer detail screen by calling cancel on the dialog given at
 * construction whenever the bound view is clicked.
 */
package com.jalvovik.hdfc;

import android.view.View;

class OffersDialogCancelClickListener implements View.OnClickListener{

	private final OffersDetailActivity.AddressDialog dialog;
	final OffersDetailActivity activity;
	
	OffersDialogCancelClickListener(final OffersDetailActivity activity, final OffersDetailActivity.AddressDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
