/*
 * Opens the bill details screen from the summary view after logging a "Bills" analytics event
 * tagged with source "Summary" through the hosting activity.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.UserBillDetailsActivity;

final class BillDetailsClickListener implements View.OnClickListener {
    final UserBillsSummaryFragment fragment;

    BillDetailsClickListener(final UserBillsSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // The host activity must be a BaseActivity, since the event is sent through its logEvent.
        final Bundle bundle = new Bundle();
        bundle.putString("source", "Summary");
        ((BaseActivity) fragment.getActivity()).logEvent("Bills", bundle);
        final Intent intent = new Intent(fragment.getActivity(), UserBillDetailsActivity.class);
        fragment.startActivity(intent);
    }
}
