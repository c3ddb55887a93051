/*
 * Handles a tap on one row of the no-data bank picker. It fetches the bank at the stored position
 * from the adapter when the row is tapped. It reads and writes shared state on the owning fragment
 * through adapter.bankFragment: the activity, bankSelectionType and balanceReceiverRegistration.
 * "Other" sends the user to the feedback screen. In registration mode, a bank with no SMS contact
 * jumps straight to the summary screen. Every other bank is logged, saved as the chosen bank, and
 * passed by id to an SMS banking task picked by bankSelectionType.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.SendFeedbackActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.db.model.Bank;
import com.branevex.messages.BalanceSmsBankingTask;
import com.branevex.messages.RegistrationSmsBankingTask;
import com.branevex.utils.StringUtils;

final class BankItemClickListener implements View.OnClickListener {

    final BankListAdapter adapter;
    /**
     * Adapter index captured when the row was bound. The bank is looked up through it at click
     * time.
     */
    final int position;

    BankItemClickListener(BankListAdapter bankListAdapter, int i) {
        adapter = bankListAdapter;
        position = i;
    }

    @Override
    public final void onClick(View view) {
        Bank b = adapter.getItem(position);

        // The literal is the receiver of equals, so a bank with a null name goes to the else
        // branch instead of throwing.
        if ("Other".equals(b.getName())) {
            // The no-bank flag is stored in preferences before the feedback screen starts, so that
            // screen can read it.
            Utils.putBoolean(adapter.bankFragment.activity, "PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST", true);
            Intent newIntent = new Intent(adapter.bankFragment.activity, SendFeedbackActivity.class);
            newIntent.putExtra("PROPERTY_NODATAFLOW_OTHER_BANK_SELECTED", true);
            adapter.bankFragment.startActivity(newIntent);

            Bundle params = new Bundle();
            params.putString("Selected Bank", "Other");
            ((BaseActivity) adapter.getContext()).logEvent("No Data - Bank Selected", params);
        } else {
            // Type 1 means registration mode, which later builds a RegistrationSmsBankingTask. The
            // flag is written whether or not the bank has an SMS contact.
            if (1 == adapter.bankFragment.bankSelectionType) {
                Utils.putBoolean(adapter.bankFragment.activity, "PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", true);

                // With both the full and the short SMS contact empty, there is no number to
                // register with, so the flow skips to the summary screen.
                if (StringUtils.isEmpty(b.getPrimarySmsContact()) && StringUtils.isEmpty(b.getPrimarySmsContactShort())) {

                    Intent newIntent = new Intent(adapter.bankFragment.activity, SummaryActivity.class);
                    newIntent.putExtra("PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", true);
                    // CLEAR_TOP drops any activities above an existing SummaryActivity in the task
                    // instead of stacking a new one on top.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    adapter.bankFragment.startActivity(newIntent);

                    Bundle params = new Bundle();
                    params.putString("Selected Bank", b.getName());
                    ((BaseActivity) adapter.getContext()).logEvent("No Data - Bank Selected", params);
                    adapter.bankFragment.activity.finish();

                    // Returning here skips the shared logging, the bank save and the task launch
                    // below, which would otherwise run a registration with no contact.
                    return;
                } else {
                    adapter.bankFragment.activity.logEvent("No Data - Registering for SMS Banking");
                }
            }

            Bundle params = new Bundle();
            params.putString("Selected Bank", b.getName());
            ((BaseActivity) adapter.getContext()).logEvent("No Data - Bank Selected", params);

            // The bank name is saved before the task starts, so it is already stored while the
            // task runs.
            Utils.putString(adapter.bankFragment.activity, "PROPERTY_NODATAFLOW_BANK", b.getName());

            // Type 0 builds a BalanceSmsBankingTask and type 1 builds a
            // RegistrationSmsBankingTask. The task is kept on the fragment rather than in a local
            // variable.
            if (adapter.bankFragment.bankSelectionType == 0) {

                adapter.bankFragment.balanceReceiverRegistration = new BalanceSmsBankingTask(adapter.bankFragment.activity);
            } else if (1 == adapter.bankFragment.bankSelectionType) {

                adapter.bankFragment.balanceReceiverRegistration = new RegistrationSmsBankingTask(adapter.bankFragment.activity);
            }

            // The task receives the bank's id, not its name.
            adapter.bankFragment.balanceReceiverRegistration.execute(b.getId());
        }
    }
}
