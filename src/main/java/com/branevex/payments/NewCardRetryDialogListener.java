package com.branevex.payments;

import android.content.DialogInterface;

final class NewCardRetryDialogListener implements DialogInterface.OnClickListener {

    final NewCardHandler handler;

    NewCardRetryDialogListener(NewCardHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.handler.submitNewCard();
    }
}
