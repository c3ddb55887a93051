/*
 * Given to TrendFragment as its period selection listener for TrendActivity, with onSelect
 * receiving the chosen year and picker month.
 */
package com.branevex.activities;

import com.branevex.fragments.PeriodSelectionListener;

class TrendPeriodSelectionListener implements PeriodSelectionListener {
    final TrendActivity activity;

    TrendPeriodSelectionListener(TrendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int year, int picker_month) {
    }
}
