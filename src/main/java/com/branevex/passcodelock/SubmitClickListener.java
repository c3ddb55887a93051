/*
 * Click listener that sends the submit click to the keyboard activity's startRecovery, whatever
 * view fired it.
 */
package com.branevex.passcodelock;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    final AbstractPasscodeKeyboardActivity activity;
    
    SubmitClickListener(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.startRecovery();
    }
}
