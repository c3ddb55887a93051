/*
 * Empties the forward-cash amount field of the CashForwardDialog when the clear control is
 * clicked.
 */
package com.branevex.fragments;

import android.view.View;

final class CashAmountClearListener implements View.OnClickListener {
  final CashForwardDialog dialog;

  CashAmountClearListener(CashForwardDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    dialog.forwardCashAmount.setText("");
  }
}
