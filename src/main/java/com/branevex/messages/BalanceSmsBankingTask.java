package com.branevex.messages;

import com.branevex.activities.BaseActivity;

/**
 * An async task to get the sms banking BALANCE template
 * for a particular account
 */
public final class BalanceSmsBankingTask extends SmsBankingTask {

    public BalanceSmsBankingTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getTemplateType() {
        // The type is used for the template lookup and is passed to the dialog.
        return "BALANCE";
    }

    @Override
    public void refresh() {
        // Only delegates, which dismisses the dialog's progress.
        super.refresh();
    }

}
