/*
 * Handles the save button of the mark-as-paid bill dialog. Once the dialog's bill has been loaded,
 * it starts a MarkBillPaidTask with that bill and the selected transaction ids, dismisses the
 * dialog and logs a save event with the selection count. Until the bill arrives, a tap only shows
 * a wait toast.
 */
package com.branevex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.branevex.activities.BaseActivity;
import com.branevex.tasks.MarkBillPaidTask;

final class BillPaidSaveListener implements View.OnClickListener {
  final BillPaidMarkerDialog dialog;
  final AlertDialog alertDialog;

  BillPaidSaveListener(BillPaidMarkerDialog dialog, AlertDialog alertDialog) {
    this.dialog = dialog;
    this.alertDialog = alertDialog;
  }

  @SuppressLint("ResourceAsColor")
  @Override
  public final void onClick(View view) {
    // The bill stays null until BillSelectionCallback stores it on the dialog, so an early tap
    // gets only the toast and starts no task.
    if (dialog.bill != null) {
      new MarkBillPaidTask((BaseActivity) dialog.getActivity(), dialog.bill, dialog.selectedTransactionIds).execute();
      alertDialog.dismiss();
      Bundle bundle4 = new Bundle();
      bundle4.putString("Action", "Save");
      bundle4.putString("source", dialog.source);
      bundle4.putLong("count", dialog.selectedTransactionIds.size());
      ((BaseActivity) dialog.getActivity()).logEvent("Bill Mark as Paid", bundle4);
    } else {
      Toast.makeText(dialog.getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
    }
  }
}
