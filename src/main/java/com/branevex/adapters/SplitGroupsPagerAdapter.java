/*
 * Supplies the two fixed pages of the split groups screen from fragments the caller creates: page
 * 0 is the balance fragment, titled "FRIENDS", and page 1 is the groups fragment, titled "SPLIT".
 * Any index other than 0 returns the groups fragment, so getCount must stay 2.
 */
package com.branevex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branevex.fragments.SplitBalanceFragment;
import com.branevex.fragments.SplitGroupsFragment;

public final class SplitGroupsPagerAdapter extends FragmentPagerAdapter
{
    SplitGroupsFragment groupsFragment;
    SplitBalanceFragment balanceFragment;
    public SplitGroupsPagerAdapter(FragmentManager fragmentManager,  SplitGroupsFragment groupsFragment, SplitBalanceFragment balanceFragment)
    {
        super(fragmentManager);
        this.groupsFragment = groupsFragment;
        this.balanceFragment = balanceFragment;
    }
    @Override
    public final Fragment getItem(int index)  { return index == 0 ? this.balanceFragment : this.groupsFragment;}
    @Override
    public final int getCount() { return 2; }
    @Override
    public final CharSequence getPageTitle(int position) { return position == 0 ? "FRIENDS" : "SPLIT";}
}
