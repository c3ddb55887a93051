/*
 * Pages through the summary fragment's bill list. It builds one view per bill with the fragment's
 * createBillView and removes that view when the pager discards the page. The page key is the view
 * itself, which isViewFromObject compares by identity.
 */
package com.branevex.fragments;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.db.model.UserBill;

final class BillPagerAdapter extends PagerAdapter {
    final UserBillsSummaryFragment fragment;

    BillPagerAdapter(final UserBillsSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object instantiateItem(final ViewGroup viewGroup, final int n) {
        final UserBill userBill = fragment.bills.get(n);
        final View billView = fragment.createBillView(userBill);
        viewGroup.addView(billView, 0);
        return billView;
    }

    @Override
    public final void destroyItem(final ViewGroup viewGroup, final int n, final Object o) {
        viewGroup.removeView((View)o);
    }

    @Override
    public final int getCount() {
        // The size is read from the live list, so the fragment's list must not be null.
        return fragment.bills.size();
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object o) {
        return view == (View)o;
    }
}
