/*
 * Click listener that clears the passcode on the keyboard activity it was built with, whatever
 * view was clicked.
 */
package com.branevex.passcodelock;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    final AbstractPasscodeKeyboardActivity activity;
    
    ClearClickListener(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.clearPasscode();
    }
}
