/*
 * Gives feedback on a wrong pin: loads the shake animation, plays it on the unlock screen's main
 * layout, then clears the pin fields for another try.
 */
package com.branevex.passcodelock;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.branevex.whizlib.R;

final class ShakeThread extends Thread {
    final AbstractPasscodeKeyboardActivity activity;
    
    ShakeThread(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        activity.findViewById(R.id.AppUnlockLinearLayout1).startAnimation(shake);
        // Runs as soon as the animation starts, not when it ends.
        activity.resetPinFields();
    }
}
