package com.branevex.payments;

import android.content.DialogInterface;

final class SavedCardRetryDialogListener implements DialogInterface.OnClickListener {

    final SavedCardsHandler savedCardsHandler;

    SavedCardRetryDialogListener(SavedCardsHandler handler) {
        this.savedCardsHandler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.savedCardsHandler.submitSavedCard();
    }
}
