/*
 * Starts a sync of split data only when the split group timeline is pulled to refresh.
 */
package com.branevex.fragments;

import android.content.IntentFilter;

import com.branevex.activities.BaseActivity;
import com.branevex.sync.SyncUtils;

final class SplitGroupRefreshListener
    implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
{

    final SplitGroupTimelineFragment fragment;

    SplitGroupRefreshListener(SplitGroupTimelineFragment splitgrouptimelinefragment)
    {
        fragment = splitgrouptimelinefragment;
    }

    @Override
    public final void onRefresh()
    {
        // The spinner is shown first. The activity's updates handler is then registered for
        // "sync_complete" before the sync is triggered, so the completion broadcast has a
        // receiver.
        fragment.getSwipeRefreshLayout().setRefreshing(true);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("sync_complete");
        fragment.getActivity().registerReceiver(((BaseActivity)fragment.getActivity()).getUpdatesHandler(), intentfilter);
        SyncUtils.TriggerSyncSplitDataOnly(fragment.getActivity());
    }
}
