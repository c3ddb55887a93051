package com.branevex.messages;

import com.branevex.activities.BaseActivity;

/**
 * An async task to get the sms banking REGISTRATION template
 * for a particular bank
 */
public final class RegistrationSmsBankingTask extends SmsBankingTask {

    public RegistrationSmsBankingTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getTemplateType() {
        // With this type, a missing template sends the user back to the summary screen.
        return "REGISTRATION";
    }

}
