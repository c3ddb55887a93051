/*
 * Handles the cancel button of the change-email dialog by logging a cancelled event through the
 * hosting activity and then dismissing the dialog.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

import com.branevex.activities.BaseActivity;

final class ChangeMVAccountEmailCancelListener implements DialogInterface.OnClickListener {

	final ChangeMVAccountEmailDialog dialog;
	
	ChangeMVAccountEmailCancelListener(ChangeMVAccountEmailDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((BaseActivity)(this.dialog.getActivity())).logEventCancelled("Change Email");
		// The parameter named dialog is the clicked DialogInterface, not the field, which it
		// shadows.
		dialog.dismiss();
	}
}
