package com.branevex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;

import com.branevex.ServerUtilities;
import com.branevex.Utils;
import com.branevex.activities.SettingsActivity;
import com.branevex.config.AppConfig;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.passcodelock.PasscodeUnlockActivity;
import com.branevex.services.BackupRestoreService;
import com.branevex.start.ExpenseServerRule;
import com.branevex.start.ProgramStart;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings' "backup now" preference as the expense app (no bank prefix) shows it: with a PIN
 * set, the PIN is asked for; without one, the user is led to set one (setting it needs the server).
 * Either way, once the PIN is entered on the keypad, the backup dialog starts the backup service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();

	@After
	public void restoreConfig() {
		AppConfig.bankPrefixEnabled = true;
	}

	@Test
	public void backupAsksForThePinThenTheDialogStartsTheBackupService() throws Exception {
		AppConfig.bankPrefixEnabled = false;
		Application app = (Application) RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("2580");
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();
		idle();
		SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ShadowActivity shadow = (ShadowActivity) Shadow.extract(activity);
		while (shadow.getNextStartedActivity() != null) {
		}

		Preference backup = fragment.findPreference("backup_state");
		backup.getOnPreferenceClickListener().onPreferenceClick(backup);

		Intent unlock = shadow.getNextStartedActivity();
		assertEquals(PasscodeUnlockActivity.class.getName(), unlock.getComponent().getClassName());
		assertTrue(unlock.getBooleanExtra("is_preference_lock", false));

		enterOnKeypad(shadow, unlock, PasscodeUnlockActivity.class, "2580");
		controller.pause().resume();
		idle();

		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("backup-restore-dialog");
		assertNotNull(dialog);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent service = ((ShadowApplication) Shadow.extract(app)).getNextStartedService();
		assertEquals(BackupRestoreService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void withoutAPinBackupHasOneSetThenTheDialogStartsTheBackupService() throws Exception {
		AppConfig.bankPrefixEnabled = false;
		Application app = (Application) RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		// the user as the first run registered and stored it (password: the user name, no PIN yet)
		User user = ServerUtilities.registerUser(app, "backup@example.com", null);
		user.setPassword(Utils.encryptPassword(user.getPassword()));
		DaoFactory.getUserDao(((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource()).create(user);
		Utils.putString(app, "user_id", user.getId());
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();
		idle();
		SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ShadowActivity shadow = (ShadowActivity) Shadow.extract(activity);
		while (shadow.getNextStartedActivity() != null) {
		}

		Preference backup = fragment.findPreference("backup_state");
		backup.getOnPreferenceClickListener().onPreferenceClick(backup);
		AlertDialog needPin = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		needPin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent setPin = shadow.getNextStartedActivity();
		assertEquals(PasscodeManagePasswordActivity.class.getName(), setPin.getComponent().getClassName());
		assertEquals(0, setPin.getIntExtra("type", -1));
		enterOnKeypad(shadow, setPin, PasscodeManagePasswordActivity.class, "25802580");
		assertTrue(PasscodeLockManager.getInstance().getPasscodeStore().verify("2580"));
		controller.pause().resume();
		idle();

		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("backup-restore-dialog");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent service = ((ShadowApplication) Shadow.extract(app)).getNextStartedService();
		assertEquals(BackupRestoreService.class.getName(), service.getComponent().getClassName());
	}

	/** Opens the PIN screen that settings started, taps the digits and hands its result back to settings. */
	private static void enterOnKeypad(ShadowActivity settings, Intent started, Class<? extends Activity> screen, String digits) throws Exception {
		Activity pin = Robolectric.buildActivity(screen, started).setup().get();
		for (char digit : digits.toCharArray()) {
			ProgramStart.tap(pin.findViewById(pin.getResources().getIdentifier("button" + digit, "id", pin.getPackageName())));
		}
		for (int i = 0; i < 100 && !pin.isFinishing(); i++) {
			ProgramStart.settle(100);
		}
		assertTrue("PIN entered", pin.isFinishing());
		ShadowActivity pinShadow = Shadow.extract(pin);
		assertEquals(Activity.RESULT_OK, pinShadow.getResultCode());
		settings.receiveResult(started, pinShadow.getResultCode(), pinShadow.getResultIntent() != null ? pinShadow.getResultIntent() : new Intent());
	}

	private static void idle() {
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
	}
}
