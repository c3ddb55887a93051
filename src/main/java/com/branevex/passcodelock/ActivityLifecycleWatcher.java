package com.branevex.passcodelock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.LauncherActivity;

import java.util.Date;

/**
 * Sends the user to the unlock screen when a guarded activity resumes after too long idle.
 */
final class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    
    final PasscodeManager passcodeManager;
    
    ActivityLifecycleWatcher(PasscodeManager passcodeManager) {
        this.passcodeManager = passcodeManager;
    }
    
    @Override
    public final void onActivityPaused(Activity activity) {
        // --- we need to continuously update the last unlocked time so that the device
        // can be blocked from resuming activities when the application was last used
        // unlocked
        if (activity instanceof BaseActivity && !(activity instanceof AbstractPasscodeKeyboardActivity) &&
        		!(activity instanceof LauncherActivity)) {
            passcodeManager.lastUnlockTime = new Date();
        }
    }
    
    @Override
    public final void onActivityResumed(Activity activity) {
        
        // --- check the current view which is getting resumed, to verify whether it should be locked or
        // not
        if (activity instanceof BaseActivity && !(activity instanceof AbstractPasscodeKeyboardActivity) 
                && !passcodeManager.passcodes.contains(activity.getClass().getName())) {
            
            boolean block = false;
            
            if(passcodeManager.isLocked()) {
                
                if(passcodeManager.lastUnlockTime == null) {
                    block = true;
                } else {
                    // -- get the allowed idle time in seconds
                    int delta = passcodeManager.maxAttempts;
                    
                    // --- use 5 seconds the next time
                    passcodeManager.maxAttempts = 5;
                    
                    // -- get the current time and see the difference between the times when the
                    // current instance of the user lock info was maintained.
                    Date now = new Date();
                    // Whole seconds since the last unlock or pause. For example, 12,400 ms elapsed
                    // gives 12, and with a limit of 5 that blocks.
                    int diff =  (int)((now.getTime() - passcodeManager.lastUnlockTime.getTime()) / 1000);
                    
                    // abs() makes a clock moved backwards block as well.
                    if (Math.abs(diff) >= delta) {
                        // Clearing the time keeps later resumes blocked until verify() or a reset
                        // sets it again.
                        passcodeManager.lastUnlockTime = null;
                        block = true;
                    }
                }
                
                if(block) {
                    Intent intent = new Intent(activity, PasscodeUnlockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            }
            
            // With no passcode set, each screen is given its simple class name through setPin.
            if(!passcodeManager.isLocked() && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity)activity;
                baseActivity.setPin(baseActivity.getClass().getSimpleName());
            }
        }
    }
    
    @Override
    public final void onActivityStopped(Activity activity) {}
    
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    
    @Override
    public final void onActivityStarted(Activity activity) {}
    
    @Override
    public final void onActivityDestroyed(Activity activity) {}
    
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
}
