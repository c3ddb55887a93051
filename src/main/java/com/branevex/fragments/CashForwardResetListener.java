/*
 * Dialog button handler that sets the dialog's forward amount to zero, then runs
 * CashForwardDialog.forwardCash with that amount.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class CashForwardResetListener implements DialogInterface.OnClickListener {
  final CashForwardDialog dialog;

  CashForwardResetListener(CashForwardDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.dialog.forwardAmount = 0;
    CashForwardDialog.forwardCash(this.dialog);
  }
}
