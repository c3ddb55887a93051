/*
 * Toggles a transaction's selection in the mark-as-paid dialog when its row is tapped and keeps
 * the dialog's selectedTransactionIds in step with the checkboxes. A transaction with id 0 is an
 * exclusive choice: picking it unticks and clears all other selections. Picking any other row
 * removes 0 from the list and unticks the position-0 row when that row is on screen.
 */
package com.branevex.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

final class BillTxnItemClickListener implements AdapterView.OnItemClickListener {
  final BillPaidMarkerDialog dialog;
  final List transactions;

  BillTxnItemClickListener(BillPaidMarkerDialog dialog, List transactions) {
    this.dialog = dialog;
    this.transactions = transactions;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    UserTransaction txn = (UserTransaction) transactions.get(position);
    Log.i("BillPaidMarkerDialog", "selected txn for payment: " + txn);
    if (txn.getId() == 0) { // id 0 clears every other selection
      // The loop starts at child 1 and touches only rows currently laid out as children; rows off
      // screen take their state from the cleared list when the adapter rebinds them.
      for (int i = 1; i < adapterView.getChildCount(); i++) {
        CheckBox checkBox = (CheckBox) adapterView.getChildAt(i).findViewById(R.id.txn_select_checkbox);
        checkBox.setChecked(false);
      }

      dialog.selectedTransactionIds.clear();
    } else {
      if (dialog.selectedTransactionIds.contains(0)) {
        // The list is rebuilt without any 0 entries, and the new list replaces the dialog's field
        // instead of being edited in place.
        List<Integer> list = new ArrayList<>();
        for (Object idObject : dialog.selectedTransactionIds) {
          int id = (Integer) idObject;
          if (id != 0) {
            list.add(id);
          }
        }
        dialog.selectedTransactionIds = list;
      }

      // Child 0 is the position-0 row only when the list is scrolled to the top, so it is unticked
      // just in that case.
      if (dialog.transactionList.getFirstVisiblePosition() == 0) {
        CheckBox checkBox = (CheckBox) adapterView.getChildAt(0).findViewById(
            R.id.txn_select_checkbox);
        checkBox.setChecked(false);
      }
    }

    CheckBox chkSelect = (CheckBox) view.findViewById(R.id.txn_select_checkbox);
    chkSelect.toggle();

    if (chkSelect.isChecked()) {
      if (!dialog.selectedTransactionIds.contains(txn.getId())) {
        dialog.selectedTransactionIds.add(txn.getId());
      }
    } else {
      // Removal goes through indexOf because passing the int id straight to remove would be taken
      // as a position, not a value.
      if (dialog.selectedTransactionIds.indexOf(txn.getId()) >= 0) {
        dialog.selectedTransactionIds.remove(dialog.selectedTransactionIds.indexOf(txn.getId()));
      }
    }
  }
}
