/*
 * Closes the address popup of an ItemOverlay by cancelling the dialog it showed on the latest map
 * tap.
 */
package com.jalvovik.hdfc;

import android.view.View;

class AddressDialogCloseListener implements View.OnClickListener {
    final ItemOverlay overlay;

    AddressDialogCloseListener(ItemOverlay overlay) {
		this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
    	// The dialog field is assigned in onTap before this listener is attached, so it is set
    	// whenever a click can arrive.
    	overlay.dialog.cancel();
    }
}
