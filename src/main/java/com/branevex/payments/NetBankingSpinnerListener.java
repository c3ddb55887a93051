package com.branevex.payments;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for banks spinner.  When an item is selected, sets the highlighting
 * of the gridview (and the selected bank) to none.
 */
final class NetBankingSpinnerListener implements AdapterView.OnItemSelectedListener {
  final NetBankingHandler handler;

  NetBankingSpinnerListener(NetBankingHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // Position 0 is the empty entry. Choosing a real bank clears the grid choice, so the pay click
    // reads the spinner instead.
    if (pos != 0) {

      // Select none in grid view
      if (handler.contentView != null) {
        handler.contentView.setBackgroundColor(Color.TRANSPARENT);
      }
      handler.contentView = null;
      handler.billerId = null;
      handler.paymentDescription = null;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }
}
