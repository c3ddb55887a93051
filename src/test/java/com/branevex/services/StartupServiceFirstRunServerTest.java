package com.branevex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.branevex.SmsUris;
import com.branevex.Utils;
import com.branevex.client.BaseClient;
import com.branevex.db.BraneVexHelperManager;
import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.server.ExpenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowService;

import java.util.Arrays;
import java.util.List;

/**
 * First run against the expense server stand-in: StartupService registers the user (users/connect),
 * downloads the reference data and the templates of the inbox's senders, and parses the bank SMS
 * with them; the install check then finds the account registered from this device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupServiceFirstRunServerTest {

	private ExpenseServer server;

	@Before
	public void startServer() throws Exception {
		server = ExpenseServer.start(0);
		System.setProperty("branevex.server.url", server.getUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("branevex.server.url");
		server.stop();
		// The first run's other users of the shared database (cache, processors) keep their
		// helpers; close it so that later tests open a fresh one.
		for (int i = 0; i < 100; i++) {
			BraneVexHelperManager.releaseHelper();
		}
	}

	@Test
	public void firstRunRegistersDownloadsReferenceDataAndParsesBankSms() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Utils.putBoolean(context, "use_bundled_data", false);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		long now = System.currentTimeMillis();
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("type", "address", "body", "date"));
		inbox.setResults(new Object[][] {
				{ 1, "AD-EXMPBK", "Rs 500.00 debited from a/c XX1234 on 15-12-26 at AMAZON", now - 1000 },
				{ 1, "VM-EXMPMP", "Rs 120.50 debited from a/c XX9876 on 14-12-26 at CAFE MOCHA", now - 2000 },
		});
		((ShadowContentResolver) Shadow.extract(context.getContentResolver())).setCursor(SmsUris.SMS_URI, inbox);

		Intent intent = new Intent(context, StartupService.class)
				.putExtra("user_name", "first.run@example.com").putExtra("passcode", "1234");
		ServiceController<StartupService> controller = Robolectric.buildService(StartupService.class, intent);
		StartupService service = controller.create().startCommand(0, 1).get();
		ShadowService shadowService = Shadow.extract(service);
		for (int i = 0; i < 600 && !shadowService.isStoppedBySelf(); i++) {
			Thread.sleep(100);
		}
		assertTrue("startup finished", shadowService.isStoppedBySelf());

		User user = service.getUser();
		assertNotNull(user);
		assertNotNull(user.getId());
		assertNotNull(user.getPrivateKey());
		assertEquals(5, DaoFactory.getCategoryDao(service.getConnection()).countOf());
		assertEquals(2, DaoFactory.getBankDao(service.getConnection()).countOf());
		assertEquals(2, DaoFactory.getMsgTemplateDao(service.getConnection()).countOf());
		List<UserTransaction> txns = DaoFactory.getUserTransactionDao(service.getConnection()).queryForAll();
		assertEquals(2, txns.size());
		assertEquals(620.5, txns.get(0).getAmount() + txns.get(1).getAmount(), 0.001);

		List<User> accounts = new BaseClient(context, null).checkInstall();
		assertEquals(1, accounts.size());
		assertEquals(user.getId(), accounts.get(0).getId());
		controller.destroy();
	}
}
