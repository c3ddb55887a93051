/*
 * Makes the transaction list a single choice for linking. The tapped row's checkbox is toggled and
 * dialog.transaction is set to that row's UserTransaction, or cleared when the box ends unchecked,
 * while every other visible row is unchecked.
 */
package com.branevex.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;

import java.util.List;

final class LinkTransactionSelectListener implements AdapterView.OnItemClickListener {

	final LinkTransactionDialog dialog;
	
	final List transactions;
	
	LinkTransactionSelectListener(LinkTransactionDialog dialog, List transactions) {
		this.dialog = dialog;
		this.transactions = transactions;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserTransaction transaction = (UserTransaction)(transactions.get(position));			
		Log.i("LinkTransactionDialog", "selected txn for payment: " + transaction);
		
		// Deselect all rows except the tapped one
		for(int i=0; i< parent.getChildCount(); ++i) {
			View vg = parent.getChildAt(i);
			// Rows are compared by view identity rather than by position, so the tapped row is
			// skipped whatever the scroll offset.
			if (vg == view) {
				continue;
			}
			CheckBox anotherCheckBox = (CheckBox) (vg.findViewById(R.id.txn_select_checkbox));
			anotherCheckBox.setChecked(false);
		}
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.txn_select_checkbox);
		checkBox.toggle();
		// dialog.transaction is what TransactionAdapter checks to redraw the tick, and what the
		// submit listener requires before linking.
		if(checkBox.isChecked()) {
			dialog.transaction = transaction;
		} else {
			dialog.transaction = null;
		}			
	}
}
