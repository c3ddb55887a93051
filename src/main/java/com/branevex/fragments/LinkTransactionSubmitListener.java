/*
 * Handles the save button of the link-transaction dialog. Once a transaction is selected, it
 * starts MarkLoanTransactionTask, dismisses the alert and logs the save with its source. With
 * nothing selected, it shows a toast and leaves the dialog open.
 */
package com.branevex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.branevex.activities.BaseActivity;
import com.branevex.tasks.MarkLoanTransactionTask;

final class LinkTransactionSubmitListener implements View.OnClickListener {
	
	final LinkTransactionDialog dialog;
	
	final AlertDialog alertDialog;
	
	LinkTransactionSubmitListener(LinkTransactionDialog dialog, AlertDialog alertDialog) {
		this.dialog = dialog;
		this.alertDialog = alertDialog;
	}
	
    @SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View view) {
		if (dialog.transaction != null) {
				
			// A non-null splitTransaction, set by LinkTransactionResultCallback, selects the split
			// form of the task; otherwise the loan form is used.
			if (dialog.splitTransaction != null) {
				new MarkLoanTransactionTask((BaseActivity)(dialog.getActivity()), dialog.splitTransaction, dialog.transaction).execute();
			} else {
				// The boolean is true only when currentAmountOwed is above zero; for example,
				// 250.0 gives true, while 0.0 or -100.0 give false.
				new MarkLoanTransactionTask((BaseActivity)(dialog.getActivity()), dialog.transaction, (dialog.currentAmountOwed > 0.0), dialog.otherPhoneNumber).execute();
			}
	    	
	    	alertDialog.dismiss();
	    	
	    	Bundle bundle = new Bundle();
        	bundle.putString("Action", "Save");
        	bundle.putString("source", dialog.source);
        	((BaseActivity)(dialog.getActivity())).logEvent("Split/Loan Link Txn", bundle);
		}
		else{
			Toast.makeText(dialog.getActivity(), "Please select a transaction to link...",
					Toast.LENGTH_LONG).show();
		}
		
	}
}
