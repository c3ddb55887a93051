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

import com.branevex.activities.SettingsActivity;
import com.branevex.config.AppConfig;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.passcodelock.PasscodeUnlockActivity;
import com.branevex.services.BackupRestoreService;

import org.junit.After;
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
 * set, the PIN is asked for; without one, the user is led to set one. Either way the backup
 * dialog then starts the backup service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

	@After
	public void restoreConfig() {
		AppConfig.bankPrefixEnabled = true;
	}

	@Test
	public void backupAsksForThePinThenTheDialogStartsTheBackupService() {
		AppConfig.bankPrefixEnabled = false;
		Application app = (Application) RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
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

		shadow.receiveResult(unlock, Activity.RESULT_OK, new Intent());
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
	public void withoutAPinBackupHasOneSetThenTheDialogStartsTheBackupService() {
		AppConfig.bankPrefixEnabled = false;
		Application app = (Application) RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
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
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		shadow.receiveResult(setPin, Activity.RESULT_OK, new Intent());
		controller.pause().resume();
		idle();

		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("backup-restore-dialog");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent service = ((ShadowApplication) Shadow.extract(app)).getNextStartedService();
		assertEquals(BackupRestoreService.class.getName(), service.getComponent().getClassName());
	}

	private static void idle() {
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
	}
}
