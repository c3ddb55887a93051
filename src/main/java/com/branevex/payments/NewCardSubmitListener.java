package com.branevex.payments;

import android.view.View;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.db.model.UserCard;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

final class NewCardSubmitListener implements View.OnClickListener {

    final NewCardHandler handler;

    NewCardSubmitListener(NewCardHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        final String cardNumber = this.handler.cardNumberInput.getText().toString().replaceAll("[^0-9]", "").trim();
        final String cardOwnerName = this.handler.cardNameInput.getText().toString().trim();
        final String cardEntryDate = this.handler.expiryInput.getText().toString().trim();
        final String cardCvv = this.handler.cvvInput.getText().toString().trim();
        boolean error = false;
        String errorMessage = null;

        if (cardNumber.isEmpty()) {
            error = true;
            errorMessage = "Please enter the card number";
            this.handler.cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
        } else {
            this.handler.cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (cardOwnerName.isEmpty()) {
            error = true;
            if (errorMessage == null) {
                errorMessage = "Please enter name of cardholder";
            }
            this.handler.cardNameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
        } else {
            this.handler.cardNameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (cardCvv.isEmpty()) {
            error = true;
            if (errorMessage == null) {
                errorMessage = "Please enter cvv";
            }
            this.handler.cvvInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
        } else {
            this.handler.cvvInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (cardEntryDate.isEmpty() || cardEntryDate.split("/").length != 2) {
            error = true;
            if (errorMessage == null) {
                errorMessage = "Please enter expiry date of card.";
            }
            this.handler.expiryInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
        } else {
            this.handler.expiryInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        String cardType = null;

        if (!error) {
            cardType = UserCard.getCardType(cardNumber);
            if (StringUtils.isEmpty(cardType) || !this.handler.paymentModes.contains(cardType)) {
                error = true;
                errorMessage = "Only VISA or Mastercard Credit Card supported currently.";
                this.handler.cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
            } else {
                this.handler.cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        if (!error) {
            if (!UserCard.isValidCardNumber(cardNumber, cardType)) {
                error = true;
                errorMessage = "Please enter a valid card number";
                this.handler.cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
            } else {
                this.handler.cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        if (StringUtils.isNotEmpty(errorMessage)) {
            Utils.showErrorToast(this.handler.activity, errorMessage, Toast.LENGTH_LONG);
            this.handler.refreshOnUiThread();
            return;
        }

        this.handler.selectedCard = new UserCard();
        this.handler.selectedCard.setId(cardNumber);
        this.handler.selectedCard.setOwnerName(cardOwnerName);
        this.handler.selectedCard.setExpiryMonth(String.valueOf(this.handler.expiryMonth));
        this.handler.selectedCard.setExpiryYear(String.valueOf(this.handler.expiryYear));
        this.handler.selectedCard.setCvv(cardCvv);
        this.handler.selectedCard.setCardType(cardType);
        this.handler.selectedCard.setUserId(this.handler.activity.getUser().getId());

        // Card mode 0 is credit, 1 is debit
        if (this.handler.cardTypeGroup.getCheckedRadioButtonId() == R.id.pay_details_new_card_credit) {
            this.handler.selectedCard.setCardMode(0);
            this.handler.paymentMode = "CC";
        } else {
            this.handler.selectedCard.setCardMode(1);
            this.handler.paymentMode = "DC";
        }

        if (!NewCardHandler.confirmConvenienceFee(this.handler, this.handler.selectedCard.getCardMode() == 0)) {
            this.handler.submitNewCard();
        }
    }
}
