package com.branevex.messages;

import com.branevex.activities.BaseActivity;

/**
 * An async task to get the sms banking CC_BALANCE template
 * for a particular account
 */
public final class CcBalanceSmsBankingTask extends SmsBankingTask {

    public CcBalanceSmsBankingTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getTemplateType() {
        // For this type, a missing template is bound to the dialog as null.
        return "CC_BALANCE";
    }

}
