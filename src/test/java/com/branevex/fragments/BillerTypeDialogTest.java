package com.branevex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.branevex.activities.AddUserBillerActivity;
import com.branevex.activities.CreateBillerActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.BillerType;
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

import java.util.Date;

/**
 * "Link Biller" on a smart notification, for a user with no billers yet: the biller type picker
 * opens, and its OK with a type chosen opens the add-biller screen for that type.
 */
@RunWith(RobolectricTestRunner.class)
public class BillerTypeDialogTest {

	private DataHelper helper;

	@After
	public void tearDown() {
		helper.clearDatabase();
		BraneVexHelperManager.releaseHelper();
	}

	@Test
	public void okOfTheBillerTypePickerOpensTheAddBillerScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
		helper.clearDatabase();
		DaoFactory.getCategoryDao(helper.getConnectionSource()).createOrUpdate(Category.getDefaultCategory());
		BillerType electricity = new BillerType();
		electricity.setId(3);
		electricity.setName("Electricity");
		electricity.setDrawable("ic_drawer_bills");
		DaoFactory.getBillerTypeDao(helper.getConnectionSource()).create(electricity);
		UserTransaction payment = new UserTransaction();
		payment.setAmount(1200);
		payment.setDate(new Date());
		payment.setTxnType("debit");
		payment.setCategoryId(Category.getDefaultCategory().getCategoryId());
		payment.setMsg("Rs 1200 paid to CITY POWER");
		DaoFactory.getUserTransactionDao(helper.getConnectionSource()).create(payment);
		DataCache.getInstance(app, true);

		// as the notification's "Link Biller" opens it
		Intent link = new Intent(app, CreateBillerActivity.class).putExtra("txnId", payment.getId()).putExtra("unId", 1);
		CreateBillerActivity activity = Robolectric.buildActivity(CreateBillerActivity.class, link).setup().get();
		ProgramStart.settle(1500);
		SelectBillerTypeDialog picker = (SelectBillerTypeDialog) activity.getSupportFragmentManager().findFragmentByTag("biller-type-select-dialog");
		assertNotNull(picker);
		ShadowActivity shadow = Shadow.extract(activity);
		while (shadow.getNextStartedActivity() != null) {
		}
		GridView grid = (GridView) picker.getDialog().findViewById(R.id.bill_type_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ProgramStart.settle(200);

		Intent next = shadow.getNextStartedActivity();
		assertEquals(AddUserBillerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("biller_type_id", -1));
		// which shows its form once loaded, with no message or error showing
		AddUserBillerActivity add = Robolectric.buildActivity(AddUserBillerActivity.class, next).setup().get();
		ProgramStart.settle(500);
		assertTrue(add.findViewById(R.id.main_container).isShown());
		assertFalse(add.findViewById(R.id.msgProgressBar).isShown() || add.findViewById(R.id.error_msg_text).isShown());
	}
}
