/*
 * Click handler that cancels the given AddressDialog of AdvancSearchActivity; it also keeps the
 * activity it was created with.
 */
package com.jalvovik.hdfc;

import android.view.View;

class SearchDialogCancelListener implements View.OnClickListener {
    final AdvancSearchActivity activity;

    private final AdvancSearchActivity.AddressDialog dialog;

    SearchDialogCancelListener(AdvancSearchActivity activity,
	    AdvancSearchActivity.AddressDialog dialog) {
	this.activity = activity;
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
	// cancel() also runs any cancel listener registered on the dialog.
	dialog.cancel();
    }
}
