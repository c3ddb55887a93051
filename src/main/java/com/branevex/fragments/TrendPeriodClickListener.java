/*
 * Opens PeriodTransactionsActivity for the trend period that is currently selected. It passes a
 * formatted period label as the filter, together with the period type.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.PeriodTransactionsActivity;
import com.branevex.utils.PeriodUtils;

final class TrendPeriodClickListener implements View.OnClickListener {
    final TrendFragment trendFragment;

    TrendPeriodClickListener(TrendFragment trendFragment1) {
        trendFragment = trendFragment1;
    }

    @Override
    public void onClick(View view) {
        // Opens the transactions from selectedDate to the end computed for periodType; both dates
        // are sent as epoch milliseconds.
        Intent intent = new Intent(trendFragment.getActivity(), PeriodTransactionsActivity.class);
        intent.putExtra("viewType", "period");
        // selectedDate must be non-null when the view is clicked, because the label and both
        // timestamps are built from it.
        intent.putExtra("filter", trendFragment.periodUtils.formatPeriodLabel(trendFragment.periodType,
                trendFragment.selectedDate, false));
        intent.putExtra("period_type", trendFragment.periodType);
        intent.putExtra("beg_date", trendFragment.selectedDate.getTime());
        // The end comes from PeriodUtils.getPeriodEnd for the same type and start, so the begin
        // and end dates bound a single period.
        intent.putExtra("end_date", PeriodUtils.getPeriodEnd(trendFragment.periodType,
                trendFragment.selectedDate).getTime());
        trendFragment.startActivity(intent);
    }
}
