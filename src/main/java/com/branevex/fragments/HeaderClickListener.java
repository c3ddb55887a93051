/*
 * Click handler for the top spends header that logs the touch through the hosting BaseActivity and
 * then hands off to the fragment's startCategoryActivity.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.activities.BaseActivity;

// Top spends header
final class HeaderClickListener implements android.view.View.OnClickListener
{
    final PeriodCategoryFragment fragment;

    HeaderClickListener(PeriodCategoryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        ((BaseActivity)fragment.getActivity()).logEvent("Touch Top spends header");
        fragment.startCategoryActivity();
    }
}
