/*
 * Dialog button handler that only dismisses the dialog; onClick never reads the held handler.
 */
package com.branevex.payments;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final NetBankingHandler handler;

    DismissDialogListener(NetBankingHandler handler) {
      this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  }
