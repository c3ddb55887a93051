/*
 * Supplies the two fixed pages of a split group's timeline screen from fragments the caller
 * creates: page 0 is the timeline fragment, titled "SPEND", and page 1 is the balance fragment,
 * titled "FRIENDS". Any index other than 0 returns the balance fragment, so pages and titles line
 * up only while getCount stays 2.
 */
package com.branevex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branevex.fragments.SplitBalanceFragment;
import com.branevex.fragments.SplitGroupTimelineFragment;

public final class SplitTimelinePagerAdapter extends FragmentPagerAdapter
{
    SplitGroupTimelineFragment timelineFragment;
    SplitBalanceFragment balanceFragment;
    public SplitTimelinePagerAdapter(FragmentManager fragmentManager, SplitGroupTimelineFragment timelineFragment, SplitBalanceFragment balanceFragment)
    {
        super(fragmentManager);
        this.timelineFragment = timelineFragment;
        this.balanceFragment = balanceFragment;
    }
    @Override
    public final Fragment getItem(int index) { return index == 0 ? this.timelineFragment : this.balanceFragment;}
    @Override
    public final int getCount() { return 2; }
    @Override
    public final CharSequence getPageTitle(int position) { return position == 0 ? "SPEND" : "FRIENDS";}
}
