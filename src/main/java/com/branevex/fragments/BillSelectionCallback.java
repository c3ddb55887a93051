/*
 * Receives the bill loaded by a background task, stores it on the dialog, which lets the save
 * button proceed, and then has the dialog show the given transaction list.
 */
package com.branevex.fragments;

import com.branevex.db.model.UserBill;
import com.branevex.tasks.PostExecuteListener;

import java.util.List;

final class BillSelectionCallback implements PostExecuteListener {
  final BillPaidMarkerDialog dialog;
  final List bills;

  BillSelectionCallback(BillPaidMarkerDialog dialog, List bills) {
    this.dialog = dialog;
    this.bills = bills;
  }

  @Override
  public final void onPostResult(Object object) {
    dialog.bill = (UserBill) object;
    dialog.showTransactions(bills);
  }
}
