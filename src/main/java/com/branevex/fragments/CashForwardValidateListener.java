/*
 * Validates the amount typed into the forward-cash dialog when its button is pressed. Empty,
 * non-numeric, zero or over-limit input shows an error, repeats the limit and clears the field. An
 * amount equal to the limit is forwarded at once. A smaller amount switches the dialog to a
 * confirmation state that explains the split and rewires the same button to a
 * CashForwardProceedListener.
 */
package com.branevex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.branevex.Utils;
import com.branevex.whizlib.R;

final class CashForwardValidateListener implements View.OnClickListener {
  final CashForwardDialog dialog;
  final Button button;

  CashForwardValidateListener(CashForwardDialog dialog, Button button) {
    this.dialog = dialog;
    this.button = button;
  }

  @SuppressLint("ResourceAsColor")
  @Override
  public final void onClick(View view) {
    // Strips the prefix that CashAmountWatcher keeps in the field before parsing, leaving only the
    // typed digits.
    String amt = dialog.forwardCashAmount.getText().toString().trim()
        .replace(dialog.currencyPrefix, "").trim();
    if (amt.isEmpty()) {
      dialog.errorForwardCashMsg.setText("No amount entered.");
      dialog.forwardCashMsg.setText("Kindly enter value less than or equal to "
          + Utils.getCurrencyFormatNoDecimals().format(dialog.maxCashForward));
      dialog.errorForwardCashMsg.setVisibility(View.VISIBLE);
      dialog.forwardCashAmount.setText("");
    } else {
      try {
        // Only whole numbers parse; input such as "12.5" or "1,000" throws and is reported by the
        // catch block as an invalid amount.
        Integer intAmt = Integer.parseInt(amt);
        if (intAmt > dialog.maxCashForward) {
          dialog.errorForwardCashMsg.setText("Value entered exceeds the available amount.");
          dialog.forwardCashMsg.setText("Kindly enter value less than or equal to " + Utils.getCurrencyFormatNoDecimals().format(dialog.maxCashForward));
          dialog.errorForwardCashMsg.setVisibility(View.VISIBLE);
          dialog.forwardCashAmount.setText("");
        } else if (intAmt == 0) {
          dialog.errorForwardCashMsg.setText("Zero amount cannot be forwarded.");
          dialog.forwardCashMsg.setText("Kindly enter value less than or equal to " + Utils.getCurrencyFormatNoDecimals().format(dialog.maxCashForward));
          dialog.errorForwardCashMsg.setVisibility(View.VISIBLE);
          dialog.forwardCashAmount.setText("");
        } else {
          dialog.forwardAmount = intAmt;
          // When the limit is above the amount, the remainder is explained before anything is
          // forwarded, e.g. a limit of 1000 and an amount of 400 forwards 400 and marks 600 as
          // miscellaneous expenses for the source month.
          if (dialog.maxCashForward > dialog.forwardAmount) {
            dialog.forwardCashAmountHolder.setVisibility(View.GONE);
            dialog.forwardCashAmount.clearFocus();

            dialog.errorForwardCashMsg.setText(Utils.getCurrencyFormatNoDecimals().format(dialog.forwardAmount) + " will be forwarded to " + dialog.destMonthName);
            dialog.errorForwardCashMsg.setTextAppearance(dialog.baseActivity, R.style.CardTitle);
            dialog.errorForwardCashMsg.setTextSize(15);
            dialog.errorForwardCashMsg.setTextColor(dialog.getActivity().getResources().getColor(R.color.credit_color));
            dialog.errorForwardCashMsg.setVisibility(View.VISIBLE);

            dialog.forwardCashMsg.setText("Remaining " + Utils.getCurrencyFormatNoDecimals().format(dialog.maxCashForward - dialog.forwardAmount) + " will be marked as Miscellaneous Expenses for " + dialog.sourceMonthName);
            dialog.forwardCashMsg.setTextColor(dialog.getActivity().getResources().getColor(R.color.debit_color));
            InputMethodManager imm = (InputMethodManager) dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard because the input holder has just been hidden.
            imm.hideSoftInputFromWindow(dialog.forwardCashAmount.getWindowToken(), 0);
            button.setText("Proceed");
            // From here the same button confirms instead of validating again; the proceed listener
            // reads forwardAmount from the dialog.
            button.setOnClickListener(new CashForwardProceedListener(this));
          } else {
            // The amount equals the limit, so there is no remainder to explain and forwarding runs
            // directly.
            CashForwardDialog.forwardCash(dialog);
          }
        }
      } catch (Exception e) {
        dialog.errorForwardCashMsg.setText("Invalid amount entered.");
        dialog.forwardCashMsg.setText("Kindly enter value less than or equal to " + Utils.getCurrencyFormatNoDecimals().format(dialog.maxCashForward));
        dialog.errorForwardCashMsg.setVisibility(View.VISIBLE);
        dialog.forwardCashAmount.setText("");
      }
    }

  }
}
