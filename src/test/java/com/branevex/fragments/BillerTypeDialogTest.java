package com.branevex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.AddUserBillerActivity;
import com.branevex.activities.CreateBillerActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBiller;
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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
		User user = new User();
		user.setId("user@example.com");
		DaoFactory.getUserDao(helper.getConnectionSource()).create(user);
		Utils.putString(app, "user_id", user.getId());
		DaoFactory.getBillerTypeDao(helper.getConnectionSource()).create(billerType(3, "Electricity", "ic_drawer_bills", 1));
		DaoFactory.getBillerTypeDao(helper.getConnectionSource()).create(billerType(1, "Credit Card", "ic_drawer_accounts", 2));
		DaoFactory.getBillerDao(helper.getConnectionSource()).create(biller("biller-power", "City Power", "3"));
		DaoFactory.getBillerDao(helper.getConnectionSource()).create(biller("biller-card", "Example Bank Credit Card", "1"));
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

		// the form, its biller chosen and the account typed, answers a tap on each field; the due
		// date picked in its picker and the fields tapped are what Save keeps
		((Spinner) add.findViewById(R.id.spinner_biller)).setSelection(1);
		((EditText) add.findViewById(R.id.accountIdET)).setText("40012345678");
		for (int id : new int[] { R.id.accountIdET, R.id.altAccountIdET, R.id.billerNickNameET, R.id.biller_label_business, R.id.spinner_cycle,
				R.id.billAmountET, R.id.auto_paid_checkbox, R.id.auto_gen_bill_checkbox }) {
			ProgramStart.tapField(add.findViewById(id));
		}
		ProgramStart.tap(add.findViewById(R.id.dueDateContainer));
		ProgramStart.pickDate(add, "dueDatePicker", 2027, Calendar.JANUARY, 20);
		assertEquals("20 Jan 2027", dateShown(add, R.id.dueDateValueDay, R.id.dueDateValueMonth, R.id.dueDateValueYear));
		UserBiller power = save(add, "biller-power");
		assertEquals(20, power.getDueDay());
		assertEquals(Calendar.JANUARY, power.getDueMonth());
		assertEquals("business", power.getSystemLabel());
		assertTrue(power.isAutoPaid());

		// the form as the bills screen's Add opens it (add_button, hidden in this build), with no
		// transaction: a card's due and start dates are picked and saved, the form not refused
		add = Robolectric.buildActivity(AddUserBillerActivity.class, new Intent(app, AddUserBillerActivity.class)
				.putExtra("biller_type_id", 1).putExtra("source", "Bills View")).setup().get();
		ProgramStart.settle(500);
		((Spinner) add.findViewById(R.id.spinner_biller)).setSelection(1);
		((EditText) add.findViewById(R.id.accountIdET)).setText("4321");
		ProgramStart.tap(add.findViewById(R.id.dueDateContainer));
		ProgramStart.pickDate(add, "dueDatePicker", 2027, Calendar.JANUARY, 5);
		ProgramStart.tap(add.findViewById(R.id.startDateContainer));
		ProgramStart.pickDate(add, "startDatePicker", 2026, Calendar.DECEMBER, 2);
		assertEquals("02 Dec 2026", dateShown(add, R.id.startDateValueDay, R.id.startDateValueMonth, R.id.startDateValueYear));
		UserBiller cardBiller = save(add, "biller-card");
		assertEquals(5, cardBiller.getDueDay());
		assertEquals(Calendar.JANUARY, cardBiller.getDueMonth());
		assertEquals(2, cardBiller.getCycleStartDay());
		assertEquals(Calendar.DECEMBER, cardBiller.getCycleStartMonth());
	}

	private static BillerType billerType(int id, String name, String drawable, int order) {
		BillerType type = new BillerType();
		type.setId(id);
		type.setName(name);
		type.setDrawable(drawable);
		type.setOrder(order);
		return type;
	}

	private static Biller biller(String id, String name, String typeIds) {
		Biller biller = new Biller();
		biller.setId(id);
		biller.setName(name);
		biller.setBillTypeIds(typeIds);
		return biller;
	}

	private static String dateShown(Activity form, int day, int month, int year) {
		return ((TextView) form.findViewById(day)).getText() + " " + ((TextView) form.findViewById(month)).getText() + " " + ((TextView) form.findViewById(year)).getText();
	}

	/** Saves the add form from its menu and returns the biller it stored, with no error shown. */
	private UserBiller save(AddUserBillerActivity form, String billerId) throws Exception {
		((ShadowActivity) Shadow.extract(form)).clickMenuItem(R.id.action_save);
		ProgramStart.settle(1000);
		assertFalse(form.findViewById(R.id.error_msg_text).isShown());
		List<UserBiller> saved = DaoFactory.getUserBillerDao(helper.getConnectionSource()).queryForEq("biller_id", billerId);
		assertEquals(1, saved.size());
		return saved.get(0);
	}
}
