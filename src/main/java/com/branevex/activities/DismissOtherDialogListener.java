/*
 * Dismisses the dialog whose button was clicked, whichever button it was. A null dialog would
 * throw NullPointerException.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class DismissOtherDialogListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	DismissOtherDialogListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
