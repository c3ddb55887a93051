/*
 * Mutable pair of a running amount and a count, tied to a trend fragment.
 */
package com.branevex.fragments;

final class TrendDataHolder {
    double amount;
    int count;
    final TrendFragment trendFragment;

    public TrendDataHolder(TrendFragment trendFragment1) {
        trendFragment = trendFragment1;
    }
}
