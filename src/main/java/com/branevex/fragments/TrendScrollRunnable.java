package com.branevex.fragments;

/**
 * Defers the chart call until run; trendFragment.barChart is read at that point, not at construction.
 */
final class TrendScrollRunnable implements Runnable {
    final TrendFragment trendFragment;

    TrendScrollRunnable(TrendFragment trendFragment1) {
        trendFragment = trendFragment1;
    }

    @Override
    public void run() {
        trendFragment.barChart.e(1000);
    }
}
