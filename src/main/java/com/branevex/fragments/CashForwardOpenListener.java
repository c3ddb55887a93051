/*
 * Opens the forward-cash dialog from the cash transactions fragment. It passes the current cash
 * balance as the limit, the start of the shown period as the source date and the date one month
 * later as the destination date.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.View;

import com.branevex.utils.DateUtils;

final class CashForwardOpenListener implements View.OnClickListener {
  final CashTransactionsFragment fragment;

  CashForwardOpenListener(CashTransactionsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    CashForwardDialog dialog = new CashForwardDialog();
    Bundle args = new Bundle();
    // The balance is cast to int, which drops any fraction, e.g. a balance of 1250.75 gives a
    // limit of 1250.
    args.putInt("MAX_CASH_FWD", (int) fragment.cashBalance);
    args.putLong("CASH_FWD_SOURCE_DATE", fragment.begDate.getTime());
    args.putLong("CASH_FWD_DEST_DATE", DateUtils.addMonths(fragment.begDate, 1).getTime());
    dialog.setArguments(args);
    dialog.show(fragment.getActivity().getSupportFragmentManager(), "forward-cash-next-month-dialog");
  }
}
