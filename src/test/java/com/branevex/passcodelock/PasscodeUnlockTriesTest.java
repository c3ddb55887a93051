package com.branevex.passcodelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.ServerUtilities;
import com.branevex.Utils;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.User;
import com.branevex.start.ExpenseServerRule;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Wrong passcodes typed on the unlock screen that the lock watcher opens: each is counted in the
 * "pin.try.count" app property, the third and fourth tell how many tries are left, and the fifth
 * locks the account, also for the screen opened afterwards, where "forgot passcode" starts the
 * recovery. The right passcode, 2580, unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeUnlockTriesTest {

    @Rule
    public final ExpenseServerRule server = new ExpenseServerRule();

    @Before
    public void setUp() throws Exception {
        // no wrong entries yet (the database helper may outlive a test)
        DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                BraneVexHelperManager.defaultOpenHelperLoader);
        DaoFactory.getAppPropertyDao(helper.getConnectionSource()).deleteById("pin.try.count");
        BraneVexHelperManager.releaseHelper();
        PasscodeLockManager.getInstance().init((Application) RuntimeEnvironment.getApplication());
        PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("2580");
        PasscodeLockManager.getInstance().getPasscodeLock().forceLock();
    }

    private final List<ActivityController<PasscodeUnlockActivity>> opened = new ArrayList<ActivityController<PasscodeUnlockActivity>>();

    @After
    public void closeScreens() {
        // each screen gives its database helper back, so the next test opens its own database
        for (ActivityController<PasscodeUnlockActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    private PasscodeUnlockActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeUnlockActivity.class);
        ActivityController<PasscodeUnlockActivity> screen = Robolectric.buildActivity(PasscodeUnlockActivity.class, intent).setup();
        opened.add(screen);
        PasscodeUnlockActivity activity = screen.get();
        settle(activity);
        return activity;
    }

    private static void type(Activity activity, int... buttons) throws Exception {
        for (int button : buttons) {
            ProgramStart.tap(activity.findViewById(button));
        }
        settle(activity);
    }

    private static void settle(Activity activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
        }
    }

    private static String storedCount(PasscodeUnlockActivity activity) throws Exception {
        AppProperty count = DaoFactory.getAppPropertyDao(activity.getConnection()).queryForId("pin.try.count");
        return count == null ? null : count.getValue();
    }

    @Test
    public void fifthWrongPasscode_locksTheAccount() throws Exception {
        // the user as the first run registered and stored it
        User user = ServerUtilities.registerUser(RuntimeEnvironment.getApplication(), "locked@example.com", "2580");
        user.setPassword(Utils.encryptPassword(user.getPassword()));
        DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(), BraneVexHelperManager.defaultOpenHelperLoader);
        DaoFactory.getUserDao(helper.getConnectionSource()).create(user);
        BraneVexHelperManager.releaseHelper();
        Utils.putString(RuntimeEnvironment.getApplication(), "user_id", user.getId());
        PasscodeUnlockActivity activity = open();
        View locked = activity.findViewById(R.id.account_locked_container);

        for (int wrong = 1; wrong <= 4; wrong++) {
            type(activity, R.id.button1, R.id.button1, R.id.button1, R.id.button1);
            assertEquals(String.valueOf(wrong), storedCount(activity));
            assertFalse(locked.isShown());
        }
        assertEquals(activity.getString(R.string.passcode_wrong_n_attempt_left, 1), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.button1, R.id.button1, R.id.button1, R.id.button1);

        assertEquals("5", storedCount(activity));
        assertTrue(locked.isShown());
        assertEquals(activity.getString(R.string.passcode_wrong_account_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // a screen opened later reads the stored count and stays locked
        PasscodeUnlockActivity again = open();
        assertTrue(again.findViewById(R.id.account_locked_container).isShown());

        // "forgot passcode" answers a tap: the server mails the user a recovery code, which the
        // screen now asks for (four digits and two more); typed on the keypad, it ends the
        // recovery: the wrong tries are cleared and the screen closes
        ProgramStart.tap(again.findViewById(R.id.forgot_passcode_btn));
        for (int i = 0; i < 100 && again.requestInProgress; i++) {
            settle(again);
        }
        assertEquals(again.getString(R.string.recover_passcode_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(again.findViewById(R.id.extra_pincode_1).isShown());
        assertTrue(again.findViewById(R.id.reset_passcode_actions_container).isShown());
        String code = server.get().issuedCode("locked@example.com");
        int[] buttons = new int[code.length()];
        for (int i = 0; i < code.length(); i++) {
            buttons[i] = again.getResources().getIdentifier("button" + code.charAt(i), "id", again.getPackageName());
        }
        type(again, buttons);
        for (int i = 0; i < 100 && !again.isFinishing(); i++) {
            settle(again);
        }
        assertTrue(again.isFinishing());
        assertEquals("0", storedCount(again));
    }

    @Test
    public void rightPasscode_afterWrongOnes_resetsTheCountAndUnlocks() throws Exception {
        PasscodeUnlockActivity activity = open();
        type(activity, R.id.button1, R.id.button1, R.id.button1, R.id.button1);
        type(activity, R.id.button1, R.id.button1, R.id.button1, R.id.button1);
        assertEquals(activity.getString(R.string.passcode_wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertEquals("2", storedCount(activity));

        type(activity, R.id.button2, R.id.button5, R.id.button8, R.id.button0);

        assertEquals("0", storedCount(activity));
        assertEquals(Activity.RESULT_OK, ((org.robolectric.shadows.ShadowActivity) Shadow.extract(activity)).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
