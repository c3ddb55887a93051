/*
 * Click handler that calls startLoad on the period category fragment for each tap, restarting its
 * data load. It behaves exactly like RefreshClickListener.
 */
package com.branevex.fragments;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    final PeriodCategoryFragment fragment;

    ReloadClickListener(PeriodCategoryFragment periodCategoryFragment) {
        fragment = periodCategoryFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startLoad();
    }
}
