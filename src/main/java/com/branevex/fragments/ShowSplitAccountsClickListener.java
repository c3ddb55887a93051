/*
 * Opens AllAccountDetailsActivity from the split summary with the PROPERTY_SHOW_SPLIT extra set to
 * true. The activity is started from the fragment, with no result requested.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.AllAccountDetailsActivity;

final class ShowSplitAccountsClickListener implements View.OnClickListener {
    final SplitSummaryFragment summaryFragment;

    ShowSplitAccountsClickListener(SplitSummaryFragment splitSummaryFragment) {
        summaryFragment = splitSummaryFragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(summaryFragment.getActivity(), AllAccountDetailsActivity.class);
        intent.putExtra("PROPERTY_SHOW_SPLIT", true);
        summaryFragment.startActivity(intent);
    }
}
