/*
 * Refreshes the settings screen after the budget dialog reports a budget. It refreshes the
 * passcode lock time, reads the stored budget from default shared preferences into the fragment's
 * counter field, and rewrites the budget preference summary from that value.
 */
package com.branevex.fragments;

import android.preference.PreferenceManager;

import com.branevex.Utils;
import com.branevex.dialog.OnBudgetSetListener;
import com.branevex.filter.UserViewFilter;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManager;

final class BudgetDialogCallback
    implements OnBudgetSetListener
{

    final BudgetClickListener listener;

    BudgetDialogCallback(BudgetClickListener budgetclicklistener)
    {
        listener = budgetclicklistener;
    }

    @Override
    public final void onBudgetSet()
    {
        ((PasscodeManager)PasscodeLockManager.getInstance().getPasscodeLock()).refreshLockTime();
        android.content.SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(listener.fragment.getActivity());
        // A missing key reads as 0, which takes the no-budget summary below.
        listener.fragment.counter = sharedpreferences.getInt("pref_key_set_budget", 0);
        if (listener.fragment.counter > 0)
        {
            // For example, a stored 5000 gives "Monthly Budget set to " followed by 5000 formatted
            // with the currency format and no decimals.
            listener.fragment.budgetPreference.setSummary((new StringBuilder("Monthly Budget set to ")).append(Utils.getCurrencyFormatNoDecimals().format(listener.fragment.counter)).toString());
        } else
        {
            listener.fragment.budgetPreference.setSummary("Set monthly budget for your personal expenses.");
        }
        UserViewFilter userviewfilter = UserViewFilter.getInstance();
        boolean flag;
        // flag is false only when business accounts or billers exist and the filter is not
        // personal-only, meaning personal is hidden or business is shown. In every other case flag
        // is true.
        if ((userviewfilter.getBusinessAccountIds().size() != 0 || userviewfilter.getBusinessBillerIds().size() != 0) && (!userviewfilter.getShowPersonalAccounts() || userviewfilter.getShowBusinessAccounts()))
        {
            flag = false;
        } else
        {
            flag = true;
        }
        // With business data in play and a positive budget, the summary gains " for your personal
        // expenses". A zero budget keeps its default text, which already says personal.
        if (!flag && listener.fragment.counter > 0)
        {
            listener.fragment.budgetPreference.setSummary((new StringBuilder()).append(listener.fragment.budgetPreference.getSummary()).append(" for your personal expenses").toString());
        }
    }
}
