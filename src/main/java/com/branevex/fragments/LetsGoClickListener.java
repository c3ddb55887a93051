/*
 * On the start screen's "Let's Go" tap, logs an event, then asks the host to show the bank-details
 * questions. The host activity must be a NoDataFlowActivity, or the cast throws
 * ClassCastException.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.NoDataFlowActivity;

final class LetsGoClickListener implements View.OnClickListener {

    final NoDataFragmentStart fragment;

    LetsGoClickListener(NoDataFragmentStart fragmentstart) {
        fragment = fragmentstart;
    }

    @Override
    public final void onClick(View view) {
        ((BaseActivity) fragment.getActivity()).logEvent("No Data Let's Go");
        ((NoDataFlowActivity) fragment.getActivity()).showBankDetailsQuestionsFragment();
    }
}
