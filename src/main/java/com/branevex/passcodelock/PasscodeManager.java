/*
 * Keeps the app-wide passcode lock state. The passcode is stored encrypted under one key in the
 * default SharedPreferences, and the lock counts as on exactly while that key exists.
 * lastUnlockTime is shared with ActivityLifecycleWatcher, which reads it on each resume to decide
 * whether to show PasscodeUnlockActivity. verify, reset and refreshLockTime stamp it with the
 * current time, while lock and prompt clear it to force the next check. Storing a passcode calls
 * reset, which registers the watcher with the Application.
 */
package com.branevex.passcodelock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.branevex.Utils;
import com.branevex.activities.LauncherActivity;
import com.branevex.activities.PaymentActivity;
import com.branevex.activities.SelectCategoryActivity;
import com.branevex.activities.SendFeedbackActivity;
import com.branevex.activities.SettingsActivity;
import com.branevex.activities.TnCActivity;
import com.branevex.utils.StringUtils;

import java.util.Date;

public final class PasscodeManager extends PasscodeStore {
    
    private SharedPreferences prefs;
    private Application application;
    /**
     * Null means there is no valid unlock, so the watcher blocks the next eligible resume.
     */
    Date lastUnlockTime;
    
    /**
     * One instance is kept so that reset can unregister and re-register the same callbacks object.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleWatcher(this);
    
    public PasscodeManager() {
        // -- add activity class names which should be excluded
        // from blocking
        addPasscode(LauncherActivity.class.getName());
        addPasscode(SettingsActivity.class.getName());
        addPasscode(SendFeedbackActivity.class.getName());
        addPasscode(PaymentActivity.class.getName());
        addPasscode(SelectCategoryActivity.class.getName());
        addPasscode(TnCActivity.class.getName());
    }
    
    /**
     * The no-argument constructor leaves prefs and application null, and isLocked, verify,
     * isPasscodeSet and reset dereference them, so real use needs this form.
     */
    public PasscodeManager(Application application) {
        this();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(application);
        this.application = application;
        
    }

    @Override
    public final void reset() {
        
        // --- reset only if a passcode is set
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && isLocked()) {
            lastUnlockTime = new Date();

            // --- register an activity lifecycle listener which will verify
            // whether an activity can be resumed based on the time when the
            // application was last unlocked
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks); 
            // Unregistering first keeps repeated resets from adding the same callbacks to the
            // Application a second time.
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
    
    @Override
    public final void lock() {
        // --- remove the last auth time, this forces the next resumed activity
        // to prompt the user for a passcode
        lastUnlockTime = null;
    }
    
    @Override
    public final boolean verify(String passcode) {
        // The comparison ignores case and uses the decrypted stored value; a match also restarts
        // the idle window by stamping lastUnlockTime.
        if(passcode.equalsIgnoreCase(Utils.decryptPassword(prefs.getString("passcode_lock_prefs_password_key", "")))) {
            lastUnlockTime = new Date();
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public final boolean isPasscodeSet(String passcode) {
        SharedPreferences.Editor editor = prefs.edit();
        boolean result = true;
        
        // Null removes the stored key, so isLocked turns false; any other value replaces the
        // stored passcode. The result is true in both cases.
        if (passcode == null) {
            editor.remove("passcode_lock_prefs_password_key");
            editor.commit();
        } else {
            editor.putString("passcode_lock_prefs_password_key", Utils.encryptPassword(passcode));
            editor.commit();
            // Runs after the commit so that isLocked already sees the new key, letting reset stamp
            // the time and register the watcher.
            reset();
        }
        return result;
    }   
    
    @Override
    public final void prompt(Activity activity, String message) {
        
        // Cleared before the unlock screen opens, so resumed activities stay blocked until verify
        // succeeds again.
        lastUnlockTime = null;
        
        Intent intent = new Intent(activity, PasscodeUnlockActivity.class);
        // SINGLE_TOP reuses an unlock screen already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(StringUtils.isNotEmpty(message)) {
            intent.putExtra("message", message);
        }
        activity.startActivity(intent);
    }
    
    @Override
    public final boolean isLocked() {
        // Only the key's presence decides, whatever value it holds.
        return prefs.contains("passcode_lock_prefs_password_key");
    }
    
    public final void refreshLockTime() {
        lastUnlockTime = new Date();
    }
}
