/*
 * Keeps the currency prefix in the forward-cash amount field. After any edit that leaves the text
 * without the prefix, the field is reset to just the prefix.
 */
package com.branevex.fragments;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

final class CashAmountWatcher implements TextWatcher {
  final CashForwardDialog dialog;

  CashAmountWatcher(CashForwardDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public final void afterTextChanged(Editable s) {
    if (!s.toString().contains(dialog.currencyPrefix)) {
      // This setText fires the watcher again, but the new text contains the prefix, so the nested
      // call changes nothing.
      dialog.forwardCashAmount.setText(dialog.currencyPrefix);
      // Moves the cursor to the end so typing continues after the prefix.
      Selection.setSelection(dialog.forwardCashAmount.getText(), dialog.forwardCashAmount.getText().length());
    }
  }
}
