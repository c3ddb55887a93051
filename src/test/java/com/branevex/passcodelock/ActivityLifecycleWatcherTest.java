package com.branevex.passcodelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.branevex.activities.FAQActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * When a resumed screen is sent to the unlock screen, with a passcode set.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleWatcherTest {

    private PasscodeManager passcodeManager;
    private Activity screen;

    @Before
    public void setUp() {
        PasscodeLockManager.getInstance().init((Application) RuntimeEnvironment.getApplication());
        passcodeManager = (PasscodeManager) PasscodeLockManager.getInstance().getPasscodeManager();
        passcodeManager.setPasscode("2580");
        screen = Robolectric.buildActivity(FAQActivity.class).get();
    }

    private Intent resume() {
        passcodeManager.lifecycleCallbacks.onActivityResumed(screen);
        return ((ShadowActivity) Shadow.extract(screen)).getNextStartedActivity();
    }

    @Test
    public void recentUnlock_resumesFreely_forcedLock_asksForThePasscode() {
        assertNull(resume());

        PasscodeLockManager.getInstance().getPasscodeLock().forceLock();

        Intent unlock = resume();
        assertEquals(PasscodeUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        // the lock stays until the passcode is entered again
        assertEquals(PasscodeUnlockActivity.class.getName(), resume().getComponent().getClassName());
    }

    @Test
    public void skippedScreen_resumesOnceWithoutTheUnlockScreen() {
        PasscodeLockManager.getInstance().getPasscodeLock().forceLock();
        String name = FAQActivity.class.getName();
        PasscodeLockManager.getInstance().getController().skipLockFor(name);

        assertNull(resume());

        PasscodeLockManager.getInstance().getAppLock().onActivityResumed(name);
        assertEquals(PasscodeUnlockActivity.class.getName(), resume().getComponent().getClassName());
    }
}
