package com.branevex.fragments;

import com.branevex.dialog.OnBudgetSetListener;

/**
 * Redraws the period view once a new monthly budget is stored, so the budget bar shows it.
 */
final class BudgetSetListener implements OnBudgetSetListener {

    final PeriodCategoryFragment fragment;

    BudgetSetListener(PeriodCategoryFragment periodCategoryFragment) {
        fragment = periodCategoryFragment;
    }

    @Override
    public final void onBudgetSet() {
        // refreshData reads the budget from the preferences.
        fragment.refreshData();
    }
}
