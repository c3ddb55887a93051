/*
 * Dialog button handler that opens the given intent, cancels the handler's pending request with
 * code 100, and logs which bank was used.
 */
package com.branevex.payments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class CcHomeBankDialogListener implements DialogInterface.OnClickListener {
  final NetBankingHandler handler;
  final Intent intent;
  /**
   * Sent as the Bank value of the logged event.
   */
  final String bankName;

  CcHomeBankDialogListener(NetBankingHandler handler,
                           Intent intent,
                           String bankName) {
    this.handler = handler;
    this.intent = intent;
    this.bankName = bankName;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    handler.activity.startActivity(intent);
    handler.requestListener.cancelProcess(100);

    Bundle eventData = new Bundle();
    eventData.putString("Bank", bankName);
    handler.activity.logEvent("Bill Pay CC Home Bank Used", eventData);
  }
}
