/*
 * Dialog button handler for the forward-cash dialog that does nothing when clicked.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class CashForwardNoopListener implements DialogInterface.OnClickListener {
  final CashForwardDialog dialog;

  CashForwardNoopListener(CashForwardDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
