package com.branevex.receivers.rules;

import com.branevex.services.rules.CashWithdrawalRuleEngineService;

/**
 * This receiver receives messages from cash withdrawal service and we broadcast the intent to
 * CashWithdrawalRuleEngineService through {@code BaseBroadcastReceiver}
 *
 */
public class CashWithdrawalBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    protected String getServiceClassName() {
        // getName gives the fully qualified name the base class needs to build the component.
        return CashWithdrawalRuleEngineService.class.getName();
    }
}
