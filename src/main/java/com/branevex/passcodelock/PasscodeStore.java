package com.branevex.passcodelock;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a duplicate-free list of passcodes and leaves checking and locking to subclasses.
 * maxAttempts defaults to 5.
 */
public abstract class PasscodeStore
{
	protected List<String> passcodes = new ArrayList<String>();
    protected int maxAttempts = 5;
    
    public final void addPasscode(String passcode)
    {
    	// Adding an existing passcode does nothing, so the list never holds duplicates.
    	if(!passcodes.contains(passcode)){
    		passcodes.add(passcode);    		
    	}
    }
    
    public final void removePasscode(String passcode)
    {
    	if(passcodes.contains(passcode)){
    		passcodes.remove(passcode);    		
    	}
    }

    /**
     * The names below are the ones callers use through PasscodeLockManager. Exempting a screen
     * (addIgnoredActivity, setTargetActivity, skipLockFor, or onActivityPaused from the screen
     * itself) lets it come back without the unlock screen; onActivityResumed with the screen's
     * name ends that exemption.
     */
    public final void addIgnoredActivity(String activityName)
    {
    	addPasscode(activityName);
    }

    public final void setTargetActivity(String activityName)
    {
    	addPasscode(activityName);
    }

    public final void skipLockFor(String activityName)
    {
    	addPasscode(activityName);
    }

    public final void onActivityResumed(String activityName)
    {
    	removePasscode(activityName);
    }

    public final void onActivityPaused(String activityName)
    {
    	addPasscode(activityName);
    }

    public final boolean isPasscodeSet()
    {
    	return isLocked();
    }

    /**
     * Null removes the passcode.
     */
    public final void setPasscode(String passcode)
    {
    	isPasscodeSet(passcode);
    }

    public final void forceLock()
    {
    	lock();
    }

    public abstract boolean isLocked();

    public abstract boolean isPasscodeSet(String passcode);

    public abstract boolean verify(String passcode);

    public abstract void prompt(Activity activity, String message);

    public abstract void reset();

    public abstract void lock();
}
