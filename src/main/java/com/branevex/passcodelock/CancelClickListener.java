/*
 * Click listener that sends any click, whichever view fired it, to the passcode keyboard
 * activity's startRecovery.
 */
package com.branevex.passcodelock;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final AbstractPasscodeKeyboardActivity activity;
    
    CancelClickListener(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.startRecovery();
    }
}
