/*
 * Button handler for the mark-as-paid bill dialog that does nothing when clicked and only keeps a
 * reference to the dialog.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class BillPaidNoopListener implements DialogInterface.OnClickListener {
  final BillPaidMarkerDialog dialog;

  BillPaidNoopListener(BillPaidMarkerDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
  }
}
