/*
 * Save button for the balance-protection dialog. It copies the three switch states into the
 * default SharedPreferences under show_balance, show_income and protect_balance_income, then
 * closes the dialog and refreshes the host activity.
 */
package com.branevex.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.branevex.activities.BaseActivity;

final class ProtectBalanceSaveListener implements DialogInterface.OnClickListener {
    final ProtectBalanceDialogFragment fragment;

    ProtectBalanceSaveListener(ProtectBalanceDialogFragment protectBalanceDialogFragment) {
        fragment = protectBalanceDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) 
    {              
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        // Each key gets its own synchronous commit, so all three are written before refreshView
        // runs.
        prefs.edit().putBoolean("show_balance", fragment.balanceSwitch.isChecked()).commit();
		prefs.edit().putBoolean("show_income", fragment.incomeSwitch.isChecked()).commit();
		prefs.edit().putBoolean("protect_balance_income", fragment.securitySwitch.isChecked()).commit();
        dialog.dismiss();
        
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        activity.refreshView();
    }
}
