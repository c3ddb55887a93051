/*
 * Mirrors an enabled-state change onto the split group timeline's swipe-refresh layout. True
 * enables pull-to-refresh and false disables it.
 */
package com.branevex.fragments;

import com.branevex.views.EnabledChangeListener;

final class SplitGroupRefreshEnabledListener
    implements EnabledChangeListener
{

    final SplitGroupTimelineFragment fragment;

    SplitGroupRefreshEnabledListener(SplitGroupTimelineFragment splitgrouptimelinefragment)
    {
        fragment = splitgrouptimelinefragment;
    }

    @Override
    public final void onRefreshEnabledChanged(boolean flag)
    {
        if (flag)
        {
            fragment.getSwipeRefreshLayout().setEnabled(true);
            return;
        } else
        {
            fragment.getSwipeRefreshLayout().setEnabled(false);
            return;
        }
    }
}
