package com.branevex.payments;

import android.content.DialogInterface;

final class NewCardDismissDialogListener implements DialogInterface.OnClickListener {

    final NewCardHandler handler;

    NewCardDismissDialogListener(NewCardHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
