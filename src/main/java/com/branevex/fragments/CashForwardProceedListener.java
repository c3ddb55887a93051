/*
 * Confirm handler that CashForwardValidateListener installs for the second step; it forwards the
 * already validated amount stored on its parent's dialog.
 */
package com.branevex.fragments;

import android.view.View;

final class CashForwardProceedListener implements View.OnClickListener {
  final CashForwardValidateListener parent;

  CashForwardProceedListener(CashForwardValidateListener parent) {
    this.parent = parent;
  }

  @Override
  public final void onClick(View v) {
    CashForwardDialog.forwardCash(parent.dialog);
  }
}
