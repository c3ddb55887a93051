/*
 * Closes an alert when its button is pressed by dismissing the dialog stored at construction, not
 * the one passed to the callback; the parent settings listener is only held.
 */
package com.jalvovik.hdfc;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener{

	private final AlertDialog dialog;
	final SaveSettingsClickListener parent;
	
	DialogDismissClickListener(final SaveSettingsClickListener parent, final AlertDialog dialog){
		this.parent = parent;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
