package com.branevex.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseActivity$ErrorDialogFragment extends DialogFragment {
	private Dialog mDialog;

	public BaseActivity$ErrorDialogFragment() {
		this.mDialog = null;
	}

	public void setDialog(Dialog dialog) {
		this.mDialog = dialog;
	}

	/**
	 * Returns null unless setDialog was called on this instance first.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return this.mDialog;
	}
}
