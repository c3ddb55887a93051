package com.branevex.payments;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for gridview of banks.  Sets the highlighted cell and resets the
 * spinner selection.
 */
final class NetBankingBankClickListener implements AdapterView.OnItemClickListener {
  final NetBankingHandler handler;

  NetBankingBankClickListener(NetBankingHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent,
                          final View v,
                          final int position,
                          long id) {

    // Clear the previous cell's highlight before marking the new one, so only one cell looks
    // selected.
    if (handler.contentView != null) {
      handler.contentView.setBackgroundColor(Color.TRANSPARENT);
    }
    v.setBackgroundColor(Color.LTGRAY);
    // Select first item  (no selection) in spinner.
    handler.bankNamesSpinner.setSelection(0);

    handler.contentView = v;
    // Both arrays are read at the same position, so argsTopArray and topBanks must stay
    // index-aligned.
    handler.billerId = handler.argsTopArray[position];
    handler.paymentDescription = handler.topBanks[position];
  }
}
