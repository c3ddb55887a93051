package com.branevex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.branevex.SmsUris;
import com.branevex.Utils;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The inbox scan StartupService runs on start (readAllTxns): received messages from sender ids,
 * newest first, down to the last processed time, which then moves to the newest message.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupServiceSmsReadTest {

	private static final long DAY = 86400000L;

	@Test
	public void readsReceivedBankMessagesSinceTheLastProcessedOne() {
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		Utils.putLong(context, "lpst", now - 3 * DAY);
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("type", "address", "body", "date"));
		inbox.setResults(new Object[][] {
				{ 1, "AD-HDFCBK", "Rs 500 debited from a/c XX1234", now - 1000 },
				{ 2, "AD-HDFCBK", "a message the user sent", now - 2000 },
				{ 1, "9876543210", "see you at 5", now - 3000 },
				{ 1, "VM-ICICIB", "Rs 200 credited to a/c XX9876", now - DAY },
				{ 1, "AD-HDFCBK", "already processed", now - 5 * DAY },
		});
		((ShadowContentResolver) Shadow.extract(context.getContentResolver())).setCursor(SmsUris.SMS_URI, inbox);

		ServiceController<StartupService> controller = Robolectric.buildService(StartupService.class).create();
		ArrayList<UserTransaction> txns = controller.get().readAllTxns();
		// destroying the service releases its database helper, which would else outlive the test
		controller.destroy();

		assertEquals(2, txns.size());
		assertEquals("Rs 500 debited from a/c XX1234", txns.get(0).getMsg());
		assertEquals(Utils.getNormalizedAddress("AD-HDFCBK"), txns.get(0).getAddress());
		assertEquals(now - 1000, txns.get(0).getDate().getTime());
		assertEquals("Rs 200 credited to a/c XX9876", txns.get(1).getMsg());
		assertEquals(now - 1000, Utils.getLong(context, "lpst", 0));
	}

	@Test
	public void laterStartsOfAVerifiedUserKeepThePasswordEncryptedOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ServiceController<StartupService> controller = Robolectric.buildService(StartupService.class).create();
		StartupService service = controller.get();
		User user = new User();
		user.setId("u1");
		user.setUsername("someone@example.com");
		user.setVerified(true);
		user.setPassword(Utils.encryptPassword("secret"));
		DaoFactory.getUserDao(service.getConnection()).createOrUpdate(user);
		Utils.putString(context, "user_id", "u1");

		// two starts handled by the same running service
		service.registerUser("someone@example.com", "secret");
		service.registerUser("someone@example.com", "secret");

		String stored = DaoFactory.getUserDao(service.getConnection()).queryForId("u1").getPassword();
		controller.destroy();
		assertNotEquals("secret", stored);
		assertEquals("secret", Utils.decryptPassword(stored));
	}
}
