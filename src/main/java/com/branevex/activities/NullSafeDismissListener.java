/*
 * Dismisses the clicked dialog when the callback supplies one, and skips the call when the dialog
 * argument is null.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class NullSafeDismissListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	NullSafeDismissListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
}
