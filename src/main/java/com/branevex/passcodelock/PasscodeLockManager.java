package com.branevex.passcodelock;

import android.app.Application;

/**
 * Holds the app's one passcode lock. init builds a PasscodeManager for the application and turns
 * the lock on when a passcode is already stored; every getter hands out that same manager, which
 * is null until init has run.
 */
public final class PasscodeLockManager
{
	private static PasscodeLockManager instance;

	private PasscodeStore passcodeStore;

	private PasscodeLockManager()
	{
	}

	public static synchronized PasscodeLockManager getInstance()
	{
		if(instance == null)
		{
			instance = new PasscodeLockManager();
		}
		return instance;
	}

	/**
	 * A repeated call replaces the manager with one for the given application.
	 */
	public final void init(Application application)
	{
		passcodeStore = new PasscodeManager(application);
		passcodeStore.reset();
	}

	public final PasscodeStore getPasscodeStore()
	{
		return passcodeStore;
	}

	public final PasscodeStore getPasscodeLock()
	{
		return passcodeStore;
	}

	public final PasscodeStore getAppLock()
	{
		return passcodeStore;
	}

	public final PasscodeStore getController()
	{
		return passcodeStore;
	}

	public final PasscodeStore getLockManager()
	{
		return passcodeStore;
	}

	public final PasscodeStore getPasscodeManager()
	{
		return passcodeStore;
	}
}
