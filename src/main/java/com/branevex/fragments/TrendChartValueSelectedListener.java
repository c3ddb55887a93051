package com.branevex.fragments;

import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

final class TrendChartValueSelectedListener implements com.github.mikephil.charting.h.d {
    final TrendFragment trendFragment;
    final ArrayList points;
    final com.github.mikephil.charting.d.b chartData;

    TrendChartValueSelectedListener(TrendFragment trendFragment1, ArrayList arrayList,
            com.github.mikephil.charting.d.b object) {
        trendFragment = trendFragment1;
        points = arrayList;
        chartData = object;
    }

    @Override
    public void a(com.github.mikephil.charting.d.o e, int i, com.github.mikephil.charting.e.c barChartHighlighter) {
        // The pending-highlight flag is cleared on every call, whichever branch runs.
        trendFragment.firstLoad = false;
        // This lookup decides the branch: a missing or empty label, or one with no entry in
        // dateByLabel, leaves selectedDate unchanged.
        String label = trendFragment.labels.get(barChartHighlighter.b());
        if (StringUtils.isNotEmpty(label) && trendFragment.dateByLabel.containsKey(label)) {
            Date date = trendFragment.dateByLabel.get(label);
            trendFragment.selectedDate = date;
            trendFragment.refreshData();
            // Set after refreshData, which moves selectedIndex to the last bar when fewer than six
            // periods have data.
            int index = points.indexOf(e);
            if (index >= 0) {
                trendFragment.selectedIndex = index;
            }
            // The listener is optional; it receives the callback index and the total number of
            // periods.
            if (trendFragment.selectionListener != null) {
                trendFragment.selectionListener.onSelect(i, trendFragment.periodDates.size());
            }
        } else {
            // No period behind this entry: keep the current one highlighted
            trendFragment.barChart.a(((com.github.mikephil.charting.d.c) points.get(trendFragment.selectedIndex)).f(),
                    chartData.a() - 1);
        }
    }
}
