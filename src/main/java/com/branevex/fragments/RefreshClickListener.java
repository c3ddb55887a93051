/*
 * Click handler that restarts the period category fragment's data load by calling startLoad on
 * every tap. It keeps no state of its own beyond the fragment.
 */
package com.branevex.fragments;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

    final PeriodCategoryFragment fragment;

    RefreshClickListener(PeriodCategoryFragment periodCategoryFragment) {
        fragment = periodCategoryFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startLoad();
    }
}
