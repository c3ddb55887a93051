/*
 * Forwards focus changes of the budget amount field to the fragment's OnFocusChangedListener, and
 * does nothing when no listener has been set.
 */
package com.branevex.dialog;

import android.view.View;

final class BudgetFocusListener implements View.OnFocusChangeListener {
    final SetBudgetDialogFragment fragment;

    BudgetFocusListener(SetBudgetDialogFragment budgetFragment) {
        fragment = budgetFragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (fragment.focusListener != null) {
            fragment.focusListener.onFocusChanged(hasFocus);
        }
    }
}
