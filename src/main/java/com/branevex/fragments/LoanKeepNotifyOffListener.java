/*
 * Handles the choice to turn loan notifications off. It dismisses the alert and sets the
 * fragment's notifyOnLoan to false, and when the checkbox is ticked it also stores 2 under
 * PROPERTY_KEEP_ISSUING_LOAN_NTF.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.branevex.Utils;

final class LoanKeepNotifyOffListener implements View.OnClickListener {

	final LoanDetailsFragment fragment;
	
	final AlertDialog alertDialog;
	
	final CheckBox checkBox;
	
	LoanKeepNotifyOffListener(LoanDetailsFragment fragment, AlertDialog alertDialog, CheckBox checkBox) {
		this.fragment = fragment;
		this.alertDialog = alertDialog;
		this.checkBox = checkBox;
	}
	
	@Override
	public void onClick(View view) {
		alertDialog.dismiss();
		// With the box unticked, only the fragment's flag changes and nothing is stored.
		if(checkBox.isChecked()){
			Utils.putInt(
					fragment.getActivity(),
					"PROPERTY_KEEP_ISSUING_LOAN_NTF",
					2);
		}
		fragment.notifyOnLoan = false;
	}
}
