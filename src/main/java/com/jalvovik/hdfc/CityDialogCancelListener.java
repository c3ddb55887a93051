/*
 * Click handler that cancels the given AddressDialog of the advanced search screen; it also keeps
 * the CityLookupTask it was created with.
 */
package com.jalvovik.hdfc;

import android.view.View;

class CityDialogCancelListener implements View.OnClickListener {
    final AdvancSearchActivity.CityLookupTask listener;

    private final AdvancSearchActivity.AddressDialog dialog;

    CityDialogCancelListener(AdvancSearchActivity.CityLookupTask listener, AdvancSearchActivity.AddressDialog dialog) {
	this.listener = listener;
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
	// cancel() also runs any cancel listener registered on the dialog.
	dialog.cancel();
    }
}
