/*
 * Dialog button handler that dismisses the dialog when one is given and quietly does nothing when
 * the callback passes null.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class DismissIfPresentListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	DismissIfPresentListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
}
