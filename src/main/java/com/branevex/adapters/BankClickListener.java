/*
 * Handles a tap on one row of the bank search list. It saves the chosen bank name, logs an
 * analytics event with that name and runs an SMS banking task with the bank's id. The adapter's
 * flowType picks the task: 0 runs a balance task and 1 runs a registration task. In flow 1, a bank
 * with no SMS contact instead opens SummaryActivity as a fresh top screen and finishes the current
 * one. The adapter's context is cast to BaseActivity, so the adapter must be built with such an
 * activity.
 */
package com.branevex.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.db.model.Bank;
import com.branevex.messages.BalanceSmsBankingTask;
import com.branevex.messages.RegistrationSmsBankingTask;
import com.branevex.messages.SmsBankingTask;
import com.branevex.utils.StringUtils;

final class BankClickListener implements View.OnClickListener {
    final BankSearchAdapter adapter;
    final Bank bank;

    BankClickListener(BankSearchAdapter adapter, Bank bank) {
        this.adapter = adapter;
        this.bank = bank;
    }

    @Override
    public final void onClick(final View view) {
        // Registration flow only. The preference flag is written before the contact check, so it
        // is set whether or not the bank has an SMS contact.
        if (1 == this.adapter.flowType) {
            Utils.putBoolean(this.adapter.getContext(), "PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", true);
            // Either the long or the short SMS contact is enough to go on with registration. The
            // summary screen opens only when both are empty.
            if (!StringUtils.isEmpty(this.bank.getPrimarySmsContact()) || !StringUtils.isEmpty(this.bank.getPrimarySmsContactShort())) {
                ((BaseActivity) this.adapter.getContext()).logEvent("No Data - Registering for SMS Banking");
            } else {
                final Intent intent = new Intent(this.adapter.getContext(), SummaryActivity.class);
                intent.putExtra("PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", true);
                // NEW_TASK with CLEAR_TOP brings SummaryActivity up over any copy of it already in
                // the stack. finish() then drops the current screen, and the return skips the task
                // below.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.adapter.getContext().startActivity(intent);
                ((BaseActivity) this.adapter.getContext()).finish();
                return;
            }
        }
        Utils.putString(this.adapter.getContext(), "PROPERTY_NODATAFLOW_BANK", this.bank.getName());
        final Bundle bundle = new Bundle();
        bundle.putString("Selected Bank", this.bank.getName());
        ((BaseActivity) this.adapter.getContext()).logEvent("No Data - Bank Search Selected", bundle);
        SmsBankingTask loadTask;
        // Flow types 0 and 1 map to the two task types, and the bank id is passed to execute as
        // the task's argument.
        if (this.adapter.flowType == 0) {
            loadTask = new BalanceSmsBankingTask((BaseActivity) this.adapter.getContext());
        }
        else if (1 == this.adapter.flowType) {
            loadTask = new RegistrationSmsBankingTask((BaseActivity) this.adapter.getContext());
        }
        else {
            loadTask = null;
        }
        loadTask.execute(this.bank.getId());
    }
}
