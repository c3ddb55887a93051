/*
 * Reformats card number input as it is typed. It strips every non-digit, regroups the digits into
 * blocks of four joined by " - ", and writes the result back to the handler's card field only when
 * it differs from the current text.
 */
package com.branevex.payments;

import android.text.Editable;
import android.text.TextWatcher;

final class CardNumberTextWatcher implements TextWatcher {

  final NewCardHandler handler;

  CardNumberTextWatcher(NewCardHandler handler) {
    this.handler = handler;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

    StringBuffer card = new StringBuffer();
    String numCard = s.toString().replaceAll("[^0-9]+", "");

    // The fourth group takes all remaining digits, so "12345678901234567" becomes "1234 - 5678 -
    // 9012 - 34567".
    if (numCard.length() <= 4) {

      card.append(numCard);
    } else {
      card.append(numCard.substring(0, 4)).append(" - ");
      if (numCard.length() > 8) {
        card.append(numCard.substring(4, 8)).append(" - ");
        if (numCard.length() > 12) {
          card.append(numCard.substring(8, 12)).append(" - ").append(numCard.substring(12));
        } else {

          card.append(numCard.substring(8));
        }

      } else {
        card.append(numCard.substring(4));
      }
    }
    // setText fires onTextChanged again, but the text then already matches its formatted form, so
    // the second pass writes nothing.
    if (!card.toString().equalsIgnoreCase(s.toString())) {

      if (handler.cardNumberInput != null) {

        handler.cardNumberInput.setText(card.toString());
        handler.cardNumberInput.setSelection(card.length());
        handler.cardNumberInput.setCursorVisible(true);
      }

    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }
}
