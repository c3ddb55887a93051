package com.branevex.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.SmsUris;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The refresh the inbox observer starts (RefreshSmsService with notification_received): the
 * received messages of the last day are read from the SMS provider and stored as transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshSmsServiceInboxTest {

	@Before
	public void closeHelpersLeftOpen() {
		// a helper an earlier test left open would still point at that test's database
		for (int i = 0; i < 100; i++) {
			BraneVexHelperManager.releaseHelper();
		}
	}

	private static final long HOUR = 3600000L;

	@Test
	public void storesTheReceivedMessagesOfTheLastDay() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
		UserTransactionDao dao = DaoFactory.getUserTransactionDao(helper.getConnectionSource());
		// start from an empty table
		dao.deleteBuilder().delete();
		long now = System.currentTimeMillis();
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("type", "address", "body", "date"));
		inbox.setResults(new Object[][] {
				{ 1, "AD-HDFCBK", "Rs 500 debited from a/c XX1234", now - HOUR },
				{ 2, "AD-HDFCBK", "a message the user sent", now - 2 * HOUR },
				{ 1, "VM-ICICIB", "Rs 200 credited to a/c XX9876", now - 20 * HOUR },
				{ 1, "AD-HDFCBK", "Rs 700 debited from a/c XX1234", now - 30 * HOUR },
		});
		((ShadowContentResolver) Shadow.extract(context.getContentResolver())).setCursor(SmsUris.SMS_URI, inbox);

		Intent intent = new Intent(context, RefreshSmsService.class).putExtra("notification_received", true);
		ServiceController<RefreshSmsService> service = Robolectric.buildService(RefreshSmsService.class, intent).create();
		service.get().onHandleIntent(intent);
		service.destroy();

		List<String> stored = new ArrayList<String>();
		for (UserTransaction t : dao.queryForAll()) {
			stored.add(t.getMsg());
		}
		BraneVexHelperManager.releaseHelper();
		java.util.Collections.sort(stored);
		assertEquals(Arrays.asList("Rs 200 credited to a/c XX9876", "Rs 500 debited from a/c XX1234"), stored);
	}
}
