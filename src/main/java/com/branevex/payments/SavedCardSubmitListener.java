package com.branevex.payments;

import android.view.View;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.db.model.UserCard;
import com.branevex.whizlib.R;

final class SavedCardSubmitListener implements View.OnClickListener {

    final SavedCardsHandler savedCardsHandler;

    SavedCardSubmitListener(SavedCardsHandler handler) {
        this.savedCardsHandler = handler;
    }

    @Override
    public final void onClick(View v) {
        this.savedCardsHandler.selectedCard = (UserCard) this.savedCardsHandler.savedCardsSpinner.getSelectedItem();
        final String cardCvv = this.savedCardsHandler.cvvInput.getText().toString().trim();
        if (cardCvv.isEmpty()) {
            this.savedCardsHandler.cvvInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
            Utils.showErrorToast(this.savedCardsHandler.activity, "Please enter the CVV", Toast.LENGTH_LONG);
            this.savedCardsHandler.refreshOnUiThread();
        } else {
            this.savedCardsHandler.cvvInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Card mode 0 is credit
            if (!SavedCardsHandler.confirmConvenienceFee(this.savedCardsHandler, this.savedCardsHandler.selectedCard.getCardMode() == 0)) {
                this.savedCardsHandler.submitSavedCard();
            }
        }
    }
}
