/*
 * Reloads the group list and balance tabs of a SplitGroupsActivity on each broadcast it receives.
 * It then stops each tab's pull-to-refresh spinner where a swipe layout exists.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SplitGroupsUpdatesReceiver extends BroadcastReceiver {
    final SplitGroupsActivity activity;

    SplitGroupsUpdatesReceiver(SplitGroupsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.splitGroupsFragment.startLoad();
        // The swipe layout may be null, so it is checked before refreshing is turned off.
        if (activity.splitGroupsFragment.getSwipeRefreshLayout() != null) {
            activity.splitGroupsFragment.getSwipeRefreshLayout().setRefreshing(false);
        }

        activity.splitBalanceFragment.startLoad();
        if (activity.splitBalanceFragment.getSwipeRefreshLayout() != null) {
            activity.splitBalanceFragment.getSwipeRefreshLayout().setRefreshing(false);
        }
    }
}
