/*
 * After each edit, copies the SMS banking dialog's first input field into its first SMS text view
 * and clears any error shown. The send handler reads that text view, so it always holds what the
 * user typed.
 */
package com.branevex.fragments;

import android.text.Editable;
import android.text.TextWatcher;

final class FirstInputWatcher implements TextWatcher {
    final SMSBankingDialog dialog;

    FirstInputWatcher(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Clearing the error first hides a validation message as soon as the user starts
        // correcting it.
        dialog.clearError();
        dialog.smsTextFirst.setText(dialog.textEditFirst.getText().toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
