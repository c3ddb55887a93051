/*
 * Save button for the bill editor. It closes the dialog and has the fragment save the bill, then
 * reloads the activity's data, refreshes its view and logs the save.
 */
package com.branevex.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;

final class BillEditSaveListener implements DialogInterface.OnClickListener {
    final EditUserBillDialogFragment fragment;

    BillEditSaveListener(EditUserBillDialogFragment billFragment) {
        fragment = billFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The activity is taken before saveBill runs so the reload and logging below can use it;
        // if the fragment is detached it is null and only the save happens.
        BaseActivity baseActivity = ((BaseActivity) fragment.getActivity());
        fragment.saveBill();
        if (baseActivity != null) {
        	baseActivity.initializeDataAsync();
        	baseActivity.refreshView();
	    	Bundle params = new Bundle();
	    	params.putString("Action", "Save");
	        baseActivity.logEvent("Edit Bill", params);
        }
    }
}
