/*
 * Confirm handler that ignores the dialog and button index and simply calls checkNewSMSs() on the
 * activity.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class RefreshSmsConfirmListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	RefreshSmsConfirmListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		baseActivity.checkNewSMSs();
	}
}
