package com.branevex.payments;

import android.os.AsyncTask;
import android.os.Bundle;

import com.j256.ormlite.dao.DaoFactory;

final class SaveCardTask extends AsyncTask {

    final NewCardHandler handler;

    SaveCardTask(NewCardHandler handler) {
        this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return saveCard();
    }

    private Void saveCard() {
        final Bundle eventBundle = new Bundle();
        try {
            DaoFactory.getUserCardDao(this.handler.activity.getConnection()).saveOrUpdate(this.handler.selectedCard);
            eventBundle.putString("result", "success");
        } catch (Exception e) {
            eventBundle.putString("result", "failed");
        }
        eventBundle.putString("Biller", this.handler.billerLogId);
        eventBundle.putString("Card Type", this.handler.selectedCard.getCardType());
        eventBundle.putString("Mode", this.handler.paymentMode);
        this.handler.activity.logEvent("Bill Pay Save Card", eventBundle);
        return null;
    }
}
