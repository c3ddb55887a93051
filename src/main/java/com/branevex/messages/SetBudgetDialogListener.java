/*
 * After a budget is saved, calls setShowFlags on the global UserViewFilter with true and false. It
 * skips the call when no business account or biller ids are selected, or when personal accounts
 * are shown without business ones.
 */
package com.branevex.messages;

import com.branevex.dialog.OnBudgetSetListener;
import com.branevex.filter.UserViewFilter;

final class SetBudgetDialogListener implements OnBudgetSetListener {

    final SetBudgetClickListener setBudgetListener;

    SetBudgetDialogListener(SetBudgetClickListener budgetListener) {
        this.setBudgetListener = budgetListener;
    }

    @Override
    public void onBudgetSet() {
        // update the global filter if required
        UserViewFilter userViewFilter = UserViewFilter.getInstance();

        boolean allInSelected = userViewFilter.getBusinessAccountIds().size() == 0
                && userViewFilter.getBusinessBillerIds().size() == 0;

        boolean forcePersonal = userViewFilter.getShowPersonalAccounts() && !userViewFilter.getShowBusinessAccounts();
        // For example, one selected business account id while business accounts are shown leads to
        // the call.
        if (!(allInSelected || forcePersonal)) {
            userViewFilter.setShowFlags(setBudgetListener.manager.activity, true, false);
        }
    }

}
