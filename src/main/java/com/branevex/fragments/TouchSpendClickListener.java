/*
 * On a tap on the spend area, logs a "Touch Spend" event and opens ExpenseTransactionActivity for
 * the fragment's current period. fragment.context must be a BaseActivity, and begDate and endDate
 * must be set before the tap.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.ExpenseTransactionActivity;

final class TouchSpendClickListener implements View.OnClickListener {

    final PeriodCategoryFragment fragment;

    TouchSpendClickListener(PeriodCategoryFragment periodCategoryFragment) {
        fragment = periodCategoryFragment;
    }

    @Override
    public final void onClick(View view) {
        ((BaseActivity) fragment.context).logEvent("Touch Spend");
        Intent intent = new Intent(fragment.context, ExpenseTransactionActivity.class);
        intent.putExtra("period_type", fragment.periodType);
        // Dates travel as epoch milliseconds from Date.getTime, so the receiver must rebuild Date
        // objects from longs.
        intent.putExtra("beg_date", fragment.begDate.getTime());
        intent.putExtra("end_date", fragment.endDate.getTime());
        fragment.startActivity(intent);
    }
}
