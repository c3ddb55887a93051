/*
 * Chart value formatter for the trend screen that shows each value as currency with no decimal
 * digits, using the shared Utils format.
 */
package com.branevex.fragments;

import com.branevex.Utils;

final class TrendCurrencyValueFormatter implements com.github.mikephil.charting.j.k {
    final TrendFragment trendFragment;

    TrendCurrencyValueFormatter(TrendFragment trendFragment1) {
        trendFragment = trendFragment1;
    }

    @Override
    public String a(float v) {
        return Utils.getCurrencyFormatNoDecimals().format(v);
    }
}
