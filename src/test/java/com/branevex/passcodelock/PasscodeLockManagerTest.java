package com.branevex.passcodelock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The passcode lock as the settings, unlock and backup screens drive it through
 * PasscodeLockManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockManagerTest {

    private PasscodeLockManager manager;

    @Before
    public void setUp() {
        manager = PasscodeLockManager.getInstance();
        manager.init((Application) RuntimeEnvironment.getApplication());
    }

    @Test
    public void setPasscode_locksAndOnlyThatPasscodeUnlocks() {
        assertFalse(manager.getPasscodeLock().isPasscodeSet());

        manager.getPasscodeLock().setPasscode("4321");

        assertTrue(manager.getPasscodeLock().isPasscodeSet());
        assertFalse(manager.getPasscodeStore().verify("1234"));
        assertTrue(manager.getPasscodeStore().verify("4321"));
    }

    @Test
    public void setPasscodeNull_removesTheLock() {
        manager.getPasscodeLock().setPasscode("4321");

        manager.getPasscodeLock().setPasscode(null);

        assertFalse(manager.getPasscodeLock().isPasscodeSet());
    }
}
