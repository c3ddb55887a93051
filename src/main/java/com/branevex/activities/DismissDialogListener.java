/*
 * Dismisses the dialog whose button was pressed. The dialog must be non-null, since it is
 * dereferenced without a check.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	DismissDialogListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
