/*
 * Cancel handler for the recreate-bills prompt. It dismisses the dialog and logs a cancelled
 * "Recreate Bills" event.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class RecreateBillsCancelListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	RecreateBillsCancelListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog != null) {
			// The cancel event is logged only when a dialog is present, so a null dialog logs
			// nothing.
			dialog.dismiss();
			baseActivity.logEventCancelled("Recreate Bills");
		}
	}
}
