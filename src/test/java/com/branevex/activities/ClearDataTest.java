package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.branevex.Utils;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/**
 * The summary's drawer entry "Clear Data": its dialog's OK wipes the database and the settings
 * and starts the launcher afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {

	@After
	public void tearDown() {
		BraneVexHelperManager.releaseHelper();
	}

	/** Taps the left drawer's entry with this title. */
	static void tapDrawerEntry(BaseActivity activity, String title) {
		ListView drawerList = (ListView) activity.findViewById(R.id.left_drawer_list);
		for (int i = 0; i < drawerList.getAdapter().getCount(); i++) {
			if (title.equals(((BaseActivity.DrawerItem) drawerList.getAdapter().getItem(i)).title)) {
				drawerList.performItemClick(drawerList.getAdapter().getView(i, null, drawerList), i, i);
				return;
			}
		}
		throw new AssertionError("no drawer entry " + title);
	}

	@Test
	public void clearDataFromTheDrawerWipesTheDataAndRelaunches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
		helper.clearDatabase();
		DaoFactory.getCategoryDao(helper.getConnectionSource()).createOrUpdate(Category.getDefaultCategory());
		UserTransaction spend = new UserTransaction();
		spend.setAmount(250);
		spend.setDate(new Date());
		spend.setTxnType("cash-spend");
		spend.setAccountId("cash");
		spend.setCategoryId(Category.getDefaultCategory().getCategoryId());
		DaoFactory.getUserTransactionDao(helper.getConnectionSource()).create(spend);
		Utils.putString(app, "user_id", "u1");

		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		ProgramStart.settle(2000);
		ShadowActivity shadow = Shadow.extract(summary);
		while (shadow.getNextStartedActivity() != null) {
			// screens started while the summary came up are not the point
		}
		tapDrawerEntry(summary, "Clear Data");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear all data?", ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProgramStart.settle(300);

		assertEquals(0, DaoFactory.getUserTransactionDao(summary.getHelper().getConnectionSource()).countOf());
		assertNull(Utils.getString(app, "user_id", null));
		Intent next = shadow.getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(summary.isFinishing());
	}
}
