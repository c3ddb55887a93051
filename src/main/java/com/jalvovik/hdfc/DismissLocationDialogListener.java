/*
 * OK-button handler for the second "Please Enter Location" alert in GoSearchClickListener; it only
 * dismisses that dialog and keeps its owning listener.
 */
package com.jalvovik.hdfc;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissLocationDialogListener implements DialogInterface.OnClickListener {
	private final AlertDialog dialog;
	final GoSearchClickListener owner;
	DismissLocationDialogListener(GoSearchClickListener owner, AlertDialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
	@Override
	public void onClick(DialogInterface di, int which) {
		dialog.dismiss();
	}
}
