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

import com.branevex.Utils;
import com.branevex.activities.SummaryActivity;
import com.branevex.cache.DataCache;
import com.branevex.client.BaseClient;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.services.StartupService;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first run from the launcher against the expense server stand-in: "Create account" starts
 * StartupService, which registers the user (users/connect), downloads the reference data and the
 * templates of the inbox's senders and parses the two bank SMS with them; "Start" asks for a PIN
 * (AppConfig.bankPrefixEnabled), set on PasscodeManagePasswordActivity, and then the launcher opens
 * the summary screen with the two spends. The install check then finds the account registered from this device.
 * With the bundled data (the default), the same first run takes the reference data from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunServerTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();

	@Before
	public void resetDataCache() throws Exception {
		// DataCache is one per process and keeps the first Application it was given; in this JVM
		// that may be an earlier test's, whose database the first run's parsing would then read
		Field cache = DataCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	private static void tap(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		ProgramStart.settle(300);
	}

	private static Intent nextStarted(Activity activity) {
		Intent next = ((ShadowActivity) Shadow.extract(activity)).getNextStartedActivity();
		assertNotNull("a screen started from " + activity.getClass().getSimpleName(), next);
		return next;
	}

	Activity launcher;
	ServiceController<StartupService> controller;

	/** Launcher, "Create account", and the StartupService it starts, run to its end; the inbox holds the sample SMS and the extra ones. */
	StartupService createAccount(Context context, String... extraSms) throws Exception {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		List<String> inbox = new ArrayList<String>(Files.readAllLines(Paths.get("src/test/resources/start/bank-sms.txt"), StandardCharsets.UTF_8));
		inbox.addAll(Arrays.asList(extraSms));
		ProgramStart.fillInbox(inbox);
		((ShadowAccountManager) Shadow.extract(AccountManager.get(context))).addAccount(new Account("first.run@example.com", "com.google"));

		launcher = Robolectric.buildActivity(ProgramStart.launcher(context, "expense")).setup().get();
		ProgramStart.settle(500);
		tap(launcher, R.id.create_account_btn);
		Intent startup = ((ShadowApplication) Shadow.extract(context)).getNextStartedService();
		assertEquals(StartupService.class.getName(), startup.getComponent().getClassName());
		controller = Robolectric.buildService(StartupService.class, startup);
		StartupService service = controller.create().startCommand(0, 1).get();
		ShadowService shadowService = Shadow.extract(service);
		for (int i = 0; i < 600 && !shadowService.isStoppedBySelf(); i++) {
			Thread.sleep(100);
		}
		assertTrue("startup finished", shadowService.isStoppedBySelf());
		ProgramStart.settle(500);
		return service;
	}

	@Test
	public void firstRunRegistersDownloadsParsesBankSmsAndShowsTheSpendsAfterThePin() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Utils.putBoolean(context, "use_bundled_data", false);
		StartupService service = createAccount(context);

		User user = service.getUser();
		assertNotNull(user.getId());
		assertNotNull(user.getPrivateKey());
		assertEquals(11, DaoFactory.getCategoryDao(service.getConnection()).countOf());
		assertEquals(2, DaoFactory.getBankDao(service.getConnection()).countOf());
		assertEquals(9, DaoFactory.getMsgTemplateDao(service.getConnection()).countOf());
		List<UserTransaction> txns = DaoFactory.getUserTransactionDao(service.getConnection()).queryForAll();
		assertEquals(2, txns.size());
		assertEquals(620.5, txns.get(0).getAmount() + txns.get(1).getAmount(), 0.001);
		// the server's switch, from the answers' headers
		assertTrue(Utils.getBoolean(context, "sync_new_sms", false));

		// Start: no PIN yet, so the PIN set-up screen comes first; the user enters it twice
		tap(launcher, R.id.start_btn);
		Intent pinIntent = nextStarted(launcher);
		assertEquals(PasscodeManagePasswordActivity.class.getName(), pinIntent.getComponent().getClassName());
		Activity pin = ProgramStart.start(pinIntent);
		for (int round = 0; round < 2; round++) {
			for (int button : new int[] { R.id.button2, R.id.button5, R.id.button8, R.id.button0 }) {
				ProgramStart.tap(pin.findViewById(button));
			}
		}
		for (int i = 0; i < 100 && !pin.isFinishing(); i++) {
			ProgramStart.settle(100);
		}
		assertTrue("PIN set", pin.isFinishing());
		ShadowActivity pinShadow = Shadow.extract(pin);
		((ShadowActivity) Shadow.extract(launcher)).receiveResult(pinIntent, pinShadow.getResultCode(), pinShadow.getResultIntent());
		ProgramStart.settle(300);
		assertTrue(PasscodeLockManager.getInstance().getPasscodeStore().verify("2580"));

		// the PIN is set: the launcher goes on to the summary screen with the two spends
		Intent summaryIntent = nextStarted(launcher);
		assertEquals(SummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());
		Activity summary = ProgramStart.start(summaryIntent);
		List<String> spends = Arrays.asList("\u20b9500.00", "AMAZON", "\u20b9120.50", "CAFE MOCHA");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 100 && !texts.containsAll(spends); i++) {
			ProgramStart.settle(100);
			texts = ProgramStart.visibleTexts(summary.getWindow().getDecorView(), new ArrayList<String>());
		}
		assertTrue(texts.toString(), texts.containsAll(spends));

		List<User> accounts = new BaseClient(context, null).checkInstall();
		assertEquals(1, accounts.size());
		assertEquals(user.getId(), accounts.get(0).getId());
		controller.destroy();
	}

	@Test
	public void firstRunWithTheBundledDataParsesBankSmsWithTheAssetTemplates() throws Exception {
		// use_bundled_data is on by default: the reference data comes from the app's assets
		StartupService service = createAccount(RuntimeEnvironment.getApplication());
		assertEquals(11, DaoFactory.getCategoryDao(service.getConnection()).countOf());
		assertEquals(9, DaoFactory.getMsgTemplateDao(service.getConnection()).countOf());
		List<UserTransaction> txns = DaoFactory.getUserTransactionDao(service.getConnection()).queryForAll();
		assertEquals(2, txns.size());
		assertEquals(620.5, txns.get(0).getAmount() + txns.get(1).getAmount(), 0.001);
		controller.destroy();
	}
}
