/*
 * Sends each received broadcast on to RecurringPaymentsService through the wakeful start in
 * BaseBroadcastReceiver.
 */
package com.branevex.receivers.rules;

import com.branevex.services.rules.RecurringPaymentsService;

public class RecurringPaymentsBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    protected String getServiceClassName() {
        return RecurringPaymentsService.class.getName();
    }
}
