/*
 * Pager adapter backed by a list of fragments that callers fill through addFragment before the
 * pager reads it. The page count, the pages themselves and the tab titles all come from that list,
 * in insertion order, and each tab title is the fragment's period label.
 */
package com.branevex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branevex.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public final class FragmentTabsAdapter extends FragmentPagerAdapter {
    List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    private final FragmentManager fragmentManager;

    public FragmentTabsAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    public final void addFragment(BaseFragment fragment) {
        this.fragments.add(fragment);
    }

    public final BaseFragment getFragment(int position) {
        // Positions at or past the end give null rather than throwing.
        if (this.fragments.size() > position) {
            return this.fragments.get(position);
        }
        return null;
    }

    public final int getCount() {
        return this.fragments.size();
    }

    public final Fragment getItem(int position) {
        return getFragment(position);
    }

    public final CharSequence getPageTitle(int position) {
        BaseFragment fragment = getFragment(position);
        // Assumes the position is within the list, since getFragment returns null otherwise.
        return fragment.getPeriodLabel();
    }

    /**
     * Returns the list itself, so adding to it changes what getCount reports.
     */
    public final List<BaseFragment> getFragments() {
        return fragments;
    }
}
