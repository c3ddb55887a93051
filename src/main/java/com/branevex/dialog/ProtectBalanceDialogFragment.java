package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.Switch;

/**
 * The three summary switches: show balance, show income, and protect both behind the PIN. They
 * start from the stored preferences and are written only by ProtectBalanceSaveListener.
 */
public class ProtectBalanceDialogFragment extends DialogFragment {

    Switch balanceSwitch;

    Switch incomeSwitch;

    Switch securitySwitch;

    String source = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            source = args.getString("source");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        balanceSwitch = addSwitch(layout, "Show balance", prefs.getBoolean("show_balance", true));
        balanceSwitch.setOnCheckedChangeListener(new ShowBalanceCheckedListener(this));
        incomeSwitch = addSwitch(layout, "Show income", prefs.getBoolean("show_income", false));
        incomeSwitch.setOnCheckedChangeListener(new ShowIncomeCheckedListener(this));
        securitySwitch = addSwitch(layout, "Protect balance and income with PIN", prefs.getBoolean("protect_balance_income", false));
        securitySwitch.setOnCheckedChangeListener(new ProtectBalanceCheckedListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Balance and income");
        builder.setView(layout);
        builder.setPositiveButton("SAVE", new ProtectBalanceSaveListener(this));
        builder.setNegativeButton("CANCEL", new ProtectBalanceDismissListener(this));
        return builder.create();
    }

    private Switch addSwitch(LinearLayout layout, String text, boolean checked) {
        Switch view = new Switch(getActivity());
        view.setText(text);
        view.setChecked(checked);
        layout.addView(view);
        return view;
    }
}
