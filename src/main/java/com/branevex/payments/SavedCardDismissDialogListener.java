package com.branevex.payments;

import android.content.DialogInterface;

final class SavedCardDismissDialogListener implements DialogInterface.OnClickListener {

    final SavedCardsHandler savedCardsHandler;

    SavedCardDismissDialogListener(SavedCardsHandler handler) {
        this.savedCardsHandler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
