package com.branevex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Looper;

import com.branevex.Utils;
import com.branevex.activities.AttributionTestActivity;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Contact;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.passcodelock.PasscodeLockManager;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Date;

/**
 * Marking a bank transaction as the return of a loan, as a loan account's "mark as paid" link
 * dialog starts it (the transaction, whether the user lent, the other party's number).
 */
@RunWith(RobolectricTestRunner.class)
public class MarkLoanTransactionTaskTest {

	private DataHelper helper;
	private ConnectionSource conn;
	private ActivityController<AttributionTestActivity> controller;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
		helper.clearDatabase();
		conn = helper.getConnectionSource();
		User user = new User();
		user.setId("u1");
		user.setUsername("user@example.com");
		user.setEmail("user@example.com");
		user.setPhoneNumber("+919876543210");
		DaoFactory.getUserDao(conn).createOrUpdate(user);
		Utils.putString(app, "user_id", "u1");
		Contact me = new Contact();
		me.setPhoneNumber("+919876543210");
		me.setName("Asha Rao");
		me.setIsMe(true);
		DaoFactory.getContactDao(conn).createOrUpdate(me);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		helper.clearDatabase();
		BraneVexHelperManager.releaseHelper();
	}

	@Test
	public void repaymentToANumberThatIsNoSavedContactIsSaved() throws Exception {
		UserTransaction repayment = new UserTransaction();
		repayment.setMsgType("debit-transaction");
		repayment.setMsgSubType("expense");
		repayment.setAmount(500);
		repayment.setDate(new Date());
		repayment.setTxnDate(new Date());
		DaoFactory.getUserTransactionDao(conn).create(repayment);
		controller = Robolectric.buildActivity(AttributionTestActivity.class).setup();

		new MarkLoanTransactionTask(controller.get(), repayment, false, "+919800000001").execute();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(50));
		}

		UserTransaction stored = DaoFactory.getUserTransactionDao(conn).queryForId(repayment.getId());
		assertEquals("loan-taken-returned", stored.getMsgSubType());
		assertEquals("+919800000001", stored.getReceiverAccountId());
		assertEquals("+919800000001", stored.getReceiverName());
		assertNotNull(stored.getSplitTransactionDataId());
		assertEquals(500, DaoFactory.getUserAccountDao(conn).queryForId("+919800000001").getCurrentBalance(), 0.001);
	}
}
