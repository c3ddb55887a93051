/*
 * Reloads the timeline and balance tabs of a SplitGroupsTimelineActivity on each broadcast it
 * receives. It then turns off each tab's pull-to-refresh spinner where the fragment has one.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SplitGroupsTimelineUpdatesReceiver extends BroadcastReceiver {
    final SplitGroupsTimelineActivity activity;

    SplitGroupsTimelineUpdatesReceiver(SplitGroupsTimelineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.splitGroupTimelineFragment.startLoad();
        // getSwipeRefreshLayout may return null, so each fragment's layout is checked before
        // refreshing is set to false.
        if (activity.splitGroupTimelineFragment.getSwipeRefreshLayout() != null) {
            activity.splitGroupTimelineFragment.getSwipeRefreshLayout().setRefreshing(false);
        }

        activity.splitBalanceFragment.startLoad();
        if (activity.splitBalanceFragment.getSwipeRefreshLayout() != null) {
            activity.splitBalanceFragment.getSwipeRefreshLayout().setRefreshing(false);
        }
    }
}
