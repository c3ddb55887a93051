/*
 * Click handler that cancels the address dialog it was given; the map activity and the dialog are
 * both fixed at construction.
 */
package com.jalvovik.hdfc;

import android.view.View;

class DialogCancelListener implements View.OnClickListener{
    final MapViewActivity activity;
	private final MapViewActivity.AddressDialog dialog;

	DialogCancelListener(MapViewActivity mapViewActivity, MapViewActivity.AddressDialog addressDialog) {
		activity = mapViewActivity;
		dialog = addressDialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.cancel();
	}
}
