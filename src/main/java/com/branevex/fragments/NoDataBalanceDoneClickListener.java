/*
 * Dialog button handler for a finished balance refresh: it logs the event, dismisses the dialog
 * and opens SummaryActivity with PROPERTY_NODATAFLOW_BALANCE_REFRESHED set to true.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.activities.SummaryActivity;

final class NoDataBalanceDoneClickListener implements DialogInterface.OnClickListener {

	final NoDataFragmentSelectBank fragment;
	
	NoDataBalanceDoneClickListener(NoDataFragmentSelectBank fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		fragment.activity.logEvent("No Data - Balance Refresh Done");
    	dialog.dismiss();
    	Intent intent = new Intent(fragment.activity, SummaryActivity.class);
        intent.putExtra("PROPERTY_NODATAFLOW_BALANCE_REFRESHED", true);
        // CLEAR_TOP removes activities above an existing SummaryActivity in the task instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }
}
