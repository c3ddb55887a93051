/*
 * Toggles the host activity's plus-one container as focus changes: hidden while focus is
 * requested, shown again when focus is released. A null container is ignored. An
 * ActivityNullException from getBaseActivity is logged under the PeriodCategoryFragment tag rather
 * than thrown to the caller.
 */
package com.branevex.fragments;

import android.util.Log;
import android.view.View;

import com.branevex.dialog.OnFocusChangedListener;
import com.branevex.exceptions.ActivityNullException;

final class PlusOneVisibilityListener implements OnFocusChangedListener {

    final PeriodCategoryFragment fragment;

    PlusOneVisibilityListener(PeriodCategoryFragment periodCategoryFragment) {
        fragment = periodCategoryFragment;
    }

    @Override
    public final void onFocusChanged(boolean reqFocus) {
        try {
            View plusOneContainer = fragment.getBaseActivity().getPlusOneContainer();
            if (plusOneContainer != null) {
                if (reqFocus) {
                    plusOneContainer.setVisibility(View.GONE);
                } else {
                    plusOneContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (ActivityNullException ae) {
            Log.e(TAG, "Error while getting BaseActivity in periodCategory fragment", ae);
        }
    }

    /**
     * The tag names the fragment class rather than this listener, so these log lines group with
     * that fragment's own logs.
     */
    private static final String TAG = "PeriodCategoryFragment";
}
