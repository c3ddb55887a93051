package com.branevex.payments;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.model.UserCard;
import com.branevex.tasks.BaseAsyncTask;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

final class LoadSavedCardsTask extends BaseAsyncTask {

    final SavedCardsHandler savedCardsHandler;

    LoadSavedCardsTask(SavedCardsHandler handler) {
        this.savedCardsHandler = handler;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadCards();
    }

    @Override
    protected final void onPostExecute(Object o) {
        super.onPostExecute((Void) o);
    }

    private Void loadCards() {
        this.savedCardsHandler.savedCards = null;
        try {
            final List<UserCard> savedCards = DaoFactory.getUserCardDao(this.savedCardsHandler.activity.getConnection()).getAll();
            this.savedCardsHandler.savedCards = new ArrayList<UserCard>();
            // Card mode 0 is credit, 1 is debit
            for (UserCard card : savedCards) {
                if (!this.savedCardsHandler.creditNotAllowed && card.getCardMode() == 0) {
                    this.savedCardsHandler.savedCards.add(card);
                }
                if (!this.savedCardsHandler.debitNotAllowed && card.getCardMode() == 1) {
                    this.savedCardsHandler.savedCards.add(card);
                }
            }
        } catch (Exception e) {
            Log.e("LoadSavedCardsTask", "Failed to load saved cards", e);
            this.savedCardsHandler.savedCards = null;
        }
        return null;
    }
}
