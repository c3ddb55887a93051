/*
 * Opens ExpenseTransactionActivity for the fragment's current period when the latest-transactions
 * header is tapped, after logging the tap. It passes the same period type and begin and end dates,
 * in epoch milliseconds, as TouchSpendClickListener; only the logged event differs.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.ExpenseTransactionActivity;

final class TransactionsHeaderClickListener implements View.OnClickListener {

    final PeriodCategoryFragment fragment;

    TransactionsHeaderClickListener(PeriodCategoryFragment periodCategoryFragment) {
        fragment = periodCategoryFragment;
    }

    @Override
    public final void onClick(View view) {
        ((BaseActivity) fragment.context).logEvent("Touch Latest Transactions Header");
        Intent intent = new Intent(fragment.context, ExpenseTransactionActivity.class);
        intent.putExtra("period_type", fragment.periodType);
        intent.putExtra("beg_date", fragment.begDate.getTime());
        intent.putExtra("end_date", fragment.endDate.getTime());
        fragment.startActivity(intent);
    }
}
