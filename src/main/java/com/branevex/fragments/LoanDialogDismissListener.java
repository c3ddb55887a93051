/*
 * Dialog button listener that only dismisses the dialog it is attached to; the held fragment is
 * not read.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class LoanDialogDismissListener implements DialogInterface.OnClickListener {

	final LoanDetailsFragment fragment;
	
	LoanDialogDismissListener(LoanDetailsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
