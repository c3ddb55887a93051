/*
 * Mirrors an enabled-state change reported by a view onto the split balance fragment's
 * swipe-refresh layout. True enables pull-to-refresh and false disables it.
 */
package com.branevex.fragments;

import com.branevex.views.EnabledChangeListener;

final class SplitBalanceRefreshEnabledListener
    implements EnabledChangeListener
{

    final SplitBalanceFragment fragment;

    SplitBalanceRefreshEnabledListener(SplitBalanceFragment splitbalancefragment)
    {
        fragment = splitbalancefragment;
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
