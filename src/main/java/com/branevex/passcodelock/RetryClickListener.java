/*
 * Click listener that sends the retry click to the keyboard activity's startRecovery, ignoring
 * which view was clicked.
 */
package com.branevex.passcodelock;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final AbstractPasscodeKeyboardActivity activity;
    
    RetryClickListener(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.startRecovery();
    }
}
