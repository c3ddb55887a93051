/*
 * Handles the cancel button of the mark-as-paid bill dialog. It cancels the dialog, then logs a
 * "Bill Mark as Paid" event through the hosting BaseActivity, with action "Cancelled" and the
 * dialog's source.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;

final class BillPaidCancelListener implements DialogInterface.OnClickListener {
  final BillPaidMarkerDialog dialog;

  BillPaidCancelListener(BillPaidMarkerDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.cancel();
    Bundle bundle3 = new Bundle();
    bundle3.putString("Action", "Cancelled");
    bundle3.putString("source", dialog.source);
    ((BaseActivity) dialog.getActivity()).logEvent("Bill Mark as Paid", bundle3);
  }
}
