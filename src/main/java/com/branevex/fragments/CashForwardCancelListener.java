/*
 * Cancel button handler for the forward-cash dialog. It cancels the dialog, then logs a cancelled
 * "Forward Cash Action" event through the hosting BaseActivity.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

import com.branevex.activities.BaseActivity;

final class CashForwardCancelListener implements DialogInterface.OnClickListener {
  final CashForwardDialog dialog;

  CashForwardCancelListener(CashForwardDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.cancel();
    ((BaseActivity) dialog.getActivity()).logEventCancelled("Forward Cash Action");
  }
}
