/*
 * Opens the monthly budget dialog from the settings screen after logging the tap. Both the logged
 * event and the dialog arguments carry source "settings". BudgetDialogCallback is attached so the
 * budget preference summary is rebuilt when the dialog reports a budget set.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.branevex.activities.BaseActivity;
import com.branevex.dialog.SetBudgetDialogFragment;

final class BudgetClickListener implements Preference.OnPreferenceClickListener
{

    final SettingsFragment fragment;

    BudgetClickListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        Bundle bundle = new Bundle();
        bundle.putString("source", "settings");
        ((BaseActivity)fragment.getActivity()).logEvent("Touch Budget", bundle);
        // A separate Bundle is used for the dialog arguments, so the logged event's bundle is not
        // shared with the dialog fragment.
        Bundle bundle1 = new Bundle();
        bundle1.putString("source", "settings");
        SetBudgetDialogFragment setbudgetdialogfragment = new SetBudgetDialogFragment();
        setbudgetdialogfragment.setArguments(bundle1);
        setbudgetdialogfragment.setBudgetSetListener(new BudgetDialogCallback(this));
        setbudgetdialogfragment.show(fragment.getActivity().getSupportFragmentManager(), "set-budget-dialog");
        return false;
    }
}
