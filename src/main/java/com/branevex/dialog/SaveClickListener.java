/*
 * Click handler for the budget dialog's SET button, attached in SetBudgetDialogFragment.onStart so
 * the dialog closes only on success. It parses the amount field, stores it as pref_key_set_budget,
 * notifies the budget listener, refreshes and logs through the activity, then dismisses. On bad
 * input it shows errorMessageView and leaves the dialog open.
 */
package com.branevex.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.utils.StringUtils;

final class SaveClickListener implements View.OnClickListener {
    final SetBudgetDialogFragment fragment;
    SaveClickListener(final SetBudgetDialogFragment budgetDialogFragment) {
        fragment = budgetDialogFragment;
    }

    @Override
    public final void onClick(View v) {
        String amtStr = fragment.amountField.getText().toString();

        try {

            // Empty text skips parsing and takes the else branch, which shows an error and still
            // falls through to hide the keyboard.
            if (StringUtils.isNotEmpty(amtStr)) {

                // Non-numeric or out-of-int-range text throws here. The catch logs it, shows a
                // message and returns, so the dialog stays open.
                fragment.budgetAmount = Integer.parseInt(amtStr);

                // zero is only accepted when the dialog was opened from settings

                if (fragment.budgetAmount == 0 && !fragment.source.equalsIgnoreCase("settings")) {
                    // For example, "0" with any source other than settings stops here, while "0"
                    // from settings is stored as the budget.
                    fragment.errorMessageView.setText("Please enter a non-zero amount.");
                    fragment.errorMessageView.setVisibility(View.VISIBLE);

                    // Returning skips both the dismissal and the keyboard hide, so the user can
                    // correct the entry.
                    return;
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                prefs.edit().putInt("pref_key_set_budget", fragment.budgetAmount).commit();

                if (fragment.budgetSetListener != null) {
                    fragment.budgetSetListener.onBudgetSet();
                }

                BaseActivity activity = (BaseActivity) fragment.getActivity();
                if (null != activity) {
                	activity.refreshView();

                	// Saves from settings are not logged; a save of 1500 from another source logs
                	// Action Done with amount 1500.
                	if (!fragment.source.equalsIgnoreCase("settings")) {
     	        		Bundle params = new Bundle();
     	                params.putString("Action", "Done");
     	                params.putString("source", fragment.source);
     	                params.putInt("amount", fragment.budgetAmount);
     	                activity.logEvent("Set Budget", params);
                	}

                    if (Utils.getBoolean(activity, "PROPERTY_NODATA_FLOW_IN_PROGRESS", false)) {
                        activity.logEvent("No Data - Setting Budget");
                    }
                }

                fragment.getDialog().dismiss();
            } else {
                fragment.errorMessageView.setText("Please enter a valid amount.");
                fragment.errorMessageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            Log.e(SetBudgetDialogFragment.TAG, "Error while setting budget",
                  exception);
            fragment.errorMessageView.setText("Please enter a valid amount.");
            fragment.errorMessageView.setVisibility(View.VISIBLE);
            // The early return keeps the dialog and keyboard open after a parse failure.
            return;
        }

        Utils.hideSoftKeyboard((BaseActivity) fragment.getActivity());
    }
}
