/*
 * OK-button handler for the first "Please Enter Location" alert in GoSearchClickListener, shown
 * when fewer than two characters were typed; it only dismisses that dialog.
 */
package com.jalvovik.hdfc;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissAreaDialogListener implements DialogInterface.OnClickListener {
	private final AlertDialog dialog;
	final GoSearchClickListener owner;
	DismissAreaDialogListener(GoSearchClickListener owner, AlertDialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		dialog.dismiss();
	}
}
