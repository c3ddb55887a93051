/*
 * Click handler that logs a "Cash" analytics event tagged with source "Summary", then opens the
 * cash transactions screen for the fragment's current period.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.CashTransactionsActivity;

// Opens the cash transactions of the shown period
final class CashClickListener implements View.OnClickListener
{
    final PeriodCategoryFragment fragment;

    CashClickListener(PeriodCategoryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("source", "Summary");
        ((BaseActivity)fragment.getActivity()).logEvent("Cash", bundle);
        // The period type and both bounds go out as extras, with the dates as epoch milliseconds
        // from getTime, so the target screen gets the same range as this fragment. begDate and
        // endDate must be set before any click.
        Intent intent = new Intent(fragment.context, CashTransactionsActivity.class);
        intent.putExtra("period_type", fragment.periodType);
        intent.putExtra("beg_date", fragment.begDate.getTime());
        intent.putExtra("end_date", fragment.endDate.getTime());
        fragment.startActivity(intent);
    }
}
