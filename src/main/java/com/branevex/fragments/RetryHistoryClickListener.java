/*
 * Click handler on the bills history screen that hands all the work to UserBillsHistoryFragment;
 * it keeps no state beyond the fragment reference.
 */
package com.branevex.fragments;

import android.view.View;

final class RetryHistoryClickListener implements View.OnClickListener {
    final UserBillsHistoryFragment historyFragment;

    RetryHistoryClickListener(UserBillsHistoryFragment userBillsHistoryFragment) {
        historyFragment = userBillsHistoryFragment;
    }

    @Override
    public void onClick(View view) {
        // Opens the payment snapshot through the fragment's static helper.
        UserBillsHistoryFragment.viewSnapshot(historyFragment);
    }
}
