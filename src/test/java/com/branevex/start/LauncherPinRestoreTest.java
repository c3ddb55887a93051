package com.branevex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.branevex.ServerUtilities;
import com.branevex.activities.SummaryActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.passcodelock.CapturePasscodeActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.services.StartupService;
import com.branevex.services.StartupServiceRestoreServerTest;
import com.branevex.utils.BackupUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The launcher after the PIN set-up and with a cloud backup, against the expense server stand-in:
 * once the PIN asked for on a later start without a PIN is set, the summary opens; a device whose
 * account has a backup is offered the restore, and the right PIN
 * brings the backed-up transactions back.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherPinRestoreTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();
	private Context context;

	@Before
	public void setUp() throws Exception {
		// DataCache is one per process and keeps the first Application it was given (see FirstRunServerTest)
		Field cache = DataCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
		context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	private static Intent nextStarted(Activity activity) {
		Intent next = ((ShadowActivity) Shadow.extract(activity)).getNextStartedActivity();
		assertNotNull("a screen started from " + activity.getClass().getSimpleName(), next);
		return next;
	}

	/** Runs the StartupService that the launcher started to its end. */
	private void runStartupService() throws Exception {
		ShadowApplication app = Shadow.extract(context);
		Intent startup;
		do {
			startup = app.getNextStartedService();
			assertNotNull("StartupService started", startup);
		} while (!StartupService.class.getName().equals(startup.getComponent().getClassName()));
		ShadowService service = Shadow.extract(Robolectric.buildService(StartupService.class, startup).create().startCommand(0, 1).get());
		for (int i = 0; i < 600 && !service.isStoppedBySelf(); i++) {
			Thread.sleep(100);
		}
		assertTrue("startup finished", service.isStoppedBySelf());
		ProgramStart.settle(500);
	}

	/** A launcher as Android starts it, on a device with the given account. */
	private Activity launcher(String account) throws Exception {
		((ShadowAccountManager) Shadow.extract(AccountManager.get(context))).addAccount(new Account(account, "com.google"));
		Activity launcher = Robolectric.buildActivity(ProgramStart.launcher(context, "expense")).setup().get();
		ProgramStart.settle(500);
		return launcher;
	}

	/** The PIN set-up the launcher asked for, the PIN entered twice: the launcher's next screen. */
	private static Intent setPin(Activity launcher) throws Exception {
		Intent pinIntent = nextStarted(launcher);
		assertEquals(PasscodeManagePasswordActivity.class.getName(), pinIntent.getComponent().getClassName());
		Activity pin = ProgramStart.start(pinIntent);
		for (char digit : "25802580".toCharArray()) {
			ProgramStart.tap(pin.findViewById(pin.getResources().getIdentifier("button" + digit, "id", pin.getPackageName())));
		}
		for (int i = 0; i < 100 && !pin.isFinishing(); i++) {
			ProgramStart.settle(100);
		}
		ShadowActivity pinShadow = Shadow.extract(pin);
		((ShadowActivity) Shadow.extract(launcher)).receiveResult(pinIntent, pinShadow.getResultCode(), pinShadow.getResultIntent());
		ProgramStart.settle(300);
		return nextStarted(launcher);
	}

	@Test
	public void settingThePinOnALaterStartGoesOnToTheSummary() throws Exception {
		ProgramStart.fillInbox(Files.readAllLines(Paths.get("src/test/resources/start/bank-sms.txt"), StandardCharsets.UTF_8));
		// first run (FirstRunServerTest follows it): "Create account", the set-up, "Start", the PIN
		Activity first = launcher("pin@example.com");
		ProgramStart.tap(first.findViewById(R.id.create_account_btn));
		ProgramStart.settle(300);
		runStartupService();
		ProgramStart.tap(first.findViewById(R.id.start_btn));
		ProgramStart.settle(300);
		assertEquals(SummaryActivity.class.getName(), setPin(first).getComponent().getClassName());

		// a later start after the PIN was removed (as the settings' PIN switch does): asked again, on to the summary
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode(null);
		Activity later = launcher("pin@example.com");
		runStartupService();
		assertEquals(SummaryActivity.class.getName(), setPin(later).getComponent().getClassName());
	}

	@Test
	public void aDeviceWithABackupIsOfferedTheRestoreAndGetsItsDataBackWithTheRightPin() throws Exception {
		// an earlier install on this device set the PIN 2580 and backed up two transactions
		ConnectionSource cs = ((DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
		User user = ServerUtilities.registerUser(context, "restore@example.com", "2580");
		for (double amount : new double[] { 300, 45 }) {
			DaoFactory.getUserTransactionDao(cs).create(StartupServiceRestoreServerTest.txn(amount));
		}
		assertTrue(BackupUtils.performAutoBackup(context, cs, user, null));
		DaoFactory.getUserTransactionDao(cs).deleteBuilder().delete();

		// the new install's launcher shows the backup and asks for the PIN to restore it
		Activity launcher = launcher("restore@example.com");
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.restore_account_layout).getVisibility());
		assertTrue(((TextView) launcher.findViewById(R.id.backup_info)).getText().toString().startsWith("Last backup: "));
		launcher.findViewById(R.id.restore_account_button).performClick();
		Intent pinIntent = nextStarted(launcher);
		assertEquals(CapturePasscodeActivity.class.getName(), pinIntent.getComponent().getClassName());
		Activity pin = ProgramStart.start(pinIntent);
		for (char digit : "2580".toCharArray()) {
			ProgramStart.tap(pin.findViewById(pin.getResources().getIdentifier("button" + digit, "id", pin.getPackageName())));
		}
		ProgramStart.settle(300);
		ShadowActivity pinShadow = Shadow.extract(pin);
		((ShadowActivity) Shadow.extract(launcher)).receiveResult(pinIntent, pinShadow.getResultCode(), pinShadow.getResultIntent());
		runStartupService();

		List<UserTransaction> restored = DaoFactory.getUserTransactionDao(cs).queryForAll();
		assertEquals(2, restored.size());
		assertEquals(345.0, restored.get(0).getAmount() + restored.get(1).getAmount(), 0.001);
	}
}
