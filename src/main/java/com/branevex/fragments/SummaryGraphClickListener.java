/*
 * Click handler on the top spends summary graph. It logs the touch, stores the value 2 under
 * "GET_LAST_VIEWED_SUMMARY" through Utils.putInt, and opens the spend summary screen.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.SpendSummaryActivity;

// Top spends summary graph
final class SummaryGraphClickListener implements android.view.View.OnClickListener
{
    final PeriodCategoryFragment fragment;

    SummaryGraphClickListener(PeriodCategoryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        ((BaseActivity)fragment.context).logEvent("Touch Top spends summary graph");
        // The value is written before the activity starts, so it is already stored when the
        // summary screen is launched.
        Utils.putInt(fragment.context, "GET_LAST_VIEWED_SUMMARY", 2);
        Intent intent = new Intent(fragment.context, SpendSummaryActivity.class);
        fragment.startActivity(intent);
    }
}
