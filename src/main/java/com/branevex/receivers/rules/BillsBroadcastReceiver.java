package com.branevex.receivers.rules;

import android.content.Context;
import android.content.Intent;

import com.branevex.services.rules.UserBillsRuleEngineService;

/**
 * This receiver receives messages from bills service and it broadcast the intent to
 * UserBillsRuleEngineService upon this event.
 *
 */
public class BillsBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Adds nothing to the base behaviour; the intent still reaches the rule engine service
        // under a wake lock.
        super.onReceive(context,intent);
    }

    @Override
    protected String getServiceClassName() {
        return UserBillsRuleEngineService.class.getName();
    }
}
