package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Category;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.whizlib.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The add buttons of the summary and of the reimbursements list, over a database with the user and
 * the bundled categories: each opens the add screen, and saving there stores the spend.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryButtonsTest {

	private Application app;
	private DataHelper helper;
	private ConnectionSource conn;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
		helper.clearDatabase();
		conn = helper.getConnectionSource();
		User user = new User();
		user.setId("u1");
		user.setUsername("user@example.com");
		user.setEmail("user@example.com");
		user.setPassword(Utils.encryptPassword("1234"));
		DaoFactory.getUserDao(conn).createOrUpdate(user);
		Utils.putString(app, "user_id", "u1");
		DaoFactory.getCategoryDao(conn).createOrUpdate(Category.getDefaultCategory());
		Category groceries = new Category();
		groceries.setCategoryId("groceries");
		groceries.setName("Groceries");
		groceries.setIconFileName("groceries");
		DaoFactory.getCategoryDao(conn).createOrUpdate(groceries);
		DataCache.getInstance(app, true);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		helper.clearDatabase();
		BraneVexHelperManager.releaseHelper();
	}

	private static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(50));
		}
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
		opened.add(controller);
		settle(1000);
		ShadowActivity shadow = Shadow.extract(controller.get());
		while (shadow.getNextStartedActivity() != null) {
			// screens started on the way up (the passcode unlock) are not the point
		}
		return controller.get();
	}

	/** Taps the screen's add button and saves a 250 groceries spend on the add screen it opens. */
	private UserTransaction addThroughButton(Activity screen) throws Exception {
		screen.findViewById(R.id.add_button).performClick();
		Intent next = ((ShadowActivity) Shadow.extract(screen)).getNextStartedActivity();
		assertEquals(AddNeoTransactionActivity.class.getName(), next.getComponent().getClassName());
		AddNeoTransactionActivity add = open(AddNeoTransactionActivity.class, next);
		((EditText) add.findViewById(R.id.amountTextEdit)).setText("250");
		ShadowActivity shadow = Shadow.extract(add);
		add.findViewById(R.id.selectCategoryLayout).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("cat_id", "groceries"));
		shadow.clickMenuItem(R.id.action_save);
		for (int i = 0; i < 100 && !add.isFinishing(); i++) {
			settle(50);
		}
		assertTrue(add.isFinishing());
		List<UserTransaction> saved = DaoFactory.getUserTransactionDao(conn).queryForAll();
		assertEquals(1, saved.size());
		assertEquals(250.0, saved.get(0).getAmount(), 0.001);
		assertEquals("groceries", saved.get(0).getCategoryId());
		return saved.get(0);
	}

	@Test
	public void summaryAddButtonSavesASpend() throws Exception {
		SummaryActivity summary = open(SummaryActivity.class, new Intent(app, SummaryActivity.class));
		assertEquals("cash-spend", addThroughButton(summary).getTxnType());
	}

	@Test
	public void reimbursementsAddButtonSavesAReimbursableSpend() throws Exception {
		ReimbursementsActivity reimbursements = open(ReimbursementsActivity.class, new Intent(app, ReimbursementsActivity.class));
		assertTrue(addThroughButton(reimbursements).isReimbursable());
	}
}
