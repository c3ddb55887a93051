/*
 * Dialog button handler that logs the add-another-bank choice through the fragment's activity and
 * dismisses the dialog without navigating anywhere.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class NoDataAddBankClickListener implements DialogInterface.OnClickListener {
	final NoDataFragmentSelectBank fragment;
	
	NoDataAddBankClickListener(NoDataFragmentSelectBank fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		fragment.activity.logEvent("No Data - Balance Refresh and Add another bank");
        dialog.dismiss();
	}
}
