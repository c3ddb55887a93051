/*
 * Click listener that asks the SMS banking dialog to show its call option.
 */
package com.branevex.fragments;

import android.view.View;

final class SmsBankingSubmitClickListener implements View.OnClickListener {
    final SMSBankingDialog dialog;

    SmsBankingSubmitClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.showCallOption();
    }
}
