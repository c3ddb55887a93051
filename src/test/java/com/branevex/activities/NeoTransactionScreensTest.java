package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Category;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.services.IndexingService;
import com.branevex.start.ProgramStart;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The add and edit transaction screens, each opened by the Intent the app sends (the summary's and
 * the reimbursements list's add buttons too), saving to and reading from the database as a user's
 * taps would; and the summary's Search, which finds the transactions that the screens edit.
 */
@RunWith(RobolectricTestRunner.class)
public class NeoTransactionScreensTest {

	private Application app;
	private DataHelper helper;
	private ConnectionSource conn;
	private Category groceries;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** The PIN 1234 set, the shared helper opened on an empty database, and the user u1 stored and current. */
	static DataHelper openWithUser(Application app) throws Exception {
		// a PIN is set, so the screens do not send the user to the passcode set-up
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
		// the shared helper may still be open on rows that earlier tests' screens left: start empty
		helper.clearDatabase();
		// the user as the first run stores it
		User user = new User();
		user.setId("u1");
		user.setUsername("user@example.com");
		user.setEmail("user@example.com");
		user.setPassword(Utils.encryptPassword("1234"));
		DaoFactory.getUserDao(helper.getConnectionSource()).createOrUpdate(user);
		Utils.putString(app, "user_id", "u1");
		return helper;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		helper = openWithUser(app);
		conn = helper.getConnectionSource();
		// the bundled categories that the first run imports hold the "Unknown" fallback
		DaoFactory.getCategoryDao(conn).createOrUpdate(Category.getDefaultCategory());
		groceries = new Category();
		groceries.setCategoryId("groceries");
		groceries.setName("Groceries");
		groceries.setIconFileName("groceries");
		DaoFactory.getCategoryDao(conn).createOrUpdate(groceries);
		DataCache.getInstance(app, true);
	}

	@After
	public void tearDown() {
		// closing the screens lets go of the database they hold
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		helper.clearDatabase();
		BraneVexHelperManager.releaseHelper();
		// the next screen reads the accounts' labels afresh
		UserViewFilter.invalidate();
	}

	/** Runs the main looper until the screen's background load (or save) has finished. */
	private static void settle(BaseActivity activity) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(50));
			if (activity.asyncTask == null && i > 10) {
				break;
			}
		}
	}

	/** Runs the main looper until the save (or delete) task has closed the screen. */
	private static void settleUntilClosed(Activity activity) throws InterruptedException {
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(50));
		}
		assertTrue(activity.isFinishing());
	}

	private AddNeoTransactionActivity openAdd() throws Exception {
		return openAdd(new Intent(app, AddNeoTransactionActivity.class).putExtra("source", "Txn View"));
	}

	private AddNeoTransactionActivity openAdd(Intent intent) throws Exception {
		ActivityController<AddNeoTransactionActivity> controller = Robolectric.buildActivity(AddNeoTransactionActivity.class, intent).setup();
		opened.add(controller);
		AddNeoTransactionActivity add = controller.get();
		settle(add);
		return add;
	}

	/** Picks the category on the add screen as SelectCategoryActivity hands it back. */
	private void pickCategory(AddNeoTransactionActivity add, String categoryId) {
		ShadowActivity shadow = (ShadowActivity) Shadow.extract(add);
		while (shadow.getNextStartedActivity() != null) {
			// screens started while the activity came up (the passcode unlock) are not the point
		}
		ProgramStart.tap(add.findViewById(R.id.selectCategoryLayout));
		Intent asked = shadow.getNextStartedActivity();
		assertEquals(SelectCategoryActivity.class.getName(), asked.getComponent().getClassName());
		shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("cat_id", categoryId));
	}

	private List<UserTransaction> transactions() throws Exception {
		return DaoFactory.getUserTransactionDao(conn).queryForAll();
	}

	private UserTransaction addCashSpend(String amount, String note) throws Exception {
		return addCashSpend(openAdd(), amount, note);
	}

	private UserTransaction addCashSpend(AddNeoTransactionActivity add, String amount, String note) throws Exception {
		((EditText) add.findViewById(R.id.amountTextEdit)).setText(amount);
		pickCategory(add, "groceries");
		((EditText) add.findViewById(R.id.txn_notes)).setText(note);
		((ShadowActivity) Shadow.extract(add)).clickMenuItem(R.id.action_save);
		settleUntilClosed(add);
		List<UserTransaction> saved = transactions();
		assertEquals(1, saved.size());
		return saved.get(0);
	}

	private EditNeoTransactionActivity openEdit(UserTransaction ut) throws Exception {
		// as a row of the transaction lists opens it
		Intent intent = new Intent(app, EditNeoTransactionActivity.class);
		intent.putExtra("txnId", ut.getId());
		intent.putExtra("source", "ExpenseTransactionsActivity");
		ActivityController<EditNeoTransactionActivity> controller = Robolectric.buildActivity(EditNeoTransactionActivity.class, intent).setup();
		opened.add(controller);
		EditNeoTransactionActivity edit = controller.get();
		settle(edit);
		ShadowActivity shadow = (ShadowActivity) Shadow.extract(edit);
		while (shadow.getNextStartedActivity() != null) {
			// the passcode unlock screen started on the way up is not the point
		}
		return edit;
	}

	/** Opens the screen that the Intent names, once loaded, with the screens it started on the way up set aside. */
	private BaseActivity open(Intent intent) throws Exception {
		Class<? extends BaseActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(BaseActivity.class);
		ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(type, intent).setup().visible();
		opened.add(controller);
		BaseActivity screen = controller.get();
		settle(screen);
		ShadowActivity shadow = (ShadowActivity) Shadow.extract(screen);
		while (shadow.getNextStartedActivity() != null) {
			// screens started while the activity came up (the passcode unlock) are not the point
		}
		return screen;
	}

	/** Opens the screen as the drawer does, taps its add button and saves a spend on the add screen it opens. */
	private UserTransaction addThroughButton(Class<? extends BaseActivity> type) throws Exception {
		BaseActivity screen = open(new Intent(app, type));
		ShadowActivity shadow = (ShadowActivity) Shadow.extract(screen);
		screen.findViewById(R.id.add_button).performClick();
		Intent next = shadow.getNextStartedActivity();
		assertEquals(AddNeoTransactionActivity.class.getName(), next.getComponent().getClassName());
		return addCashSpend(openAdd(next), "250", "lunch");
	}

	@Test
	public void summaryAddButtonSavesASpend() throws Exception {
		assertEquals("cash-spend", addThroughButton(SummaryActivity.class).getTxnType());
	}

	/** Job 82: the summary's Search shows the indexed transactions that each query's words match, and no others. */
	@Test
	public void summarySearchShowsTheRowsOfEachQueryOnly() throws Exception {
		SearchableActivity search = searchScreen("Rs 500.00 debited from a/c XX1234 at AMAZON", "Rs 899.00 debited from a/c XX1234 at CITY POWER",
				"Rs 120.00 debited from a/c XX9876 at CAFE");
		ListView rows = (ListView) search.findViewById(R.id.search_results);
		String[] queries = { "xx1234", "nothingmatches", "xx1234" };
		int[] counts = { 2, 0, 2 };
		for (int i = 0; i < queries.length; i++) {
			search.searchView.setQuery(queries[i], true);
			settle(search);
			assertEquals(queries[i], counts[i], rows.getAdapter().getCount());
		}
	}

	/** A query with exactly one page of matches keeps its rows when the list is scrolled to its end and the next page is empty. */
	@Test
	public void summarySearchKeepsAFullPageWhenTheNextPageIsEmpty() throws Exception {
		String[] sms = new String[20];
		for (int i = 0; i < sms.length; i++) {
			sms[i] = "Rs " + (i + 1) + ".00 debited from a/c XX5555 at SHOP";
		}
		SearchableActivity search = searchScreen(sms);
		ListView rows = (ListView) search.findViewById(R.id.search_results);
		search.searchView.setQuery("xx5555", true);
		settle(search);
		assertEquals(20, rows.getAdapter().getCount());
		rows.setSelection(19);
		settle(search);
		settle(search);
		assertEquals(20, rows.getAdapter().getCount());
	}

	/** Stores a debit transaction for each SMS, builds the search index, and opens Search from the summary's menu. */
	private SearchableActivity searchScreen(String... sms) throws Exception {
		for (String msg : sms) {
			UserTransaction ut = new UserTransaction();
			ut.setMsg(msg);
			ut.setMsgType("debit-transaction");
			ut.setAmount(100);
			ut.setCategoryId("groceries");
			ut.setDate(new Date());
			ut.setTxnDate(new Date());
			DaoFactory.getUserTransactionDao(conn).create(ut);
		}
		// the first run records the app's version, under which the index is built when the rule engine starts it
		Utils.putInt(app, "moneyview.version", Utils.getAppVersion(app));
		Robolectric.buildService(IndexingService.class, new Intent(app, IndexingService.class)).create().startCommand(0, 1);
		ProgramStart.settle(500);

		BaseActivity summary = open(new Intent(app, SummaryActivity.class));
		ShadowActivity shadow = (ShadowActivity) Shadow.extract(summary);
		shadow.clickMenuItem(R.id.action_search);
		return (SearchableActivity) open(shadow.getNextStartedActivity());
	}

	@Test
	public void reimbursementsAddButtonSavesAReimbursableSpend() throws Exception {
		assertTrue(addThroughButton(ReimbursementsActivity.class).isReimbursable());
	}

	@Test
	public void addSavesACashSpendWithAmountCategoryAndNote() throws Exception {
		UserTransaction ut = addCashSpend("250", "milk and bread");

		assertEquals(250.0, ut.getAmount(), 0.001);
		assertEquals("cash-spend", ut.getTxnType());
		assertEquals("cash", ut.getAccountId());
		assertEquals("groceries", ut.getCategoryId());
		assertEquals("milk and bread", ut.getTxnNote());
	}

	@Test
	public void addRefusesAnEmptyAmount() throws Exception {
		AddNeoTransactionActivity add = openAdd();
		pickCategory(add, "groceries");
		((ShadowActivity) Shadow.extract(add)).clickMenuItem(R.id.action_save);
		settle(add);

		assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(transactions().isEmpty());
	}

	@Test
	public void editRefusesAnEmptiedAmountAndKeepsTheStoredOne() throws Exception {
		UserTransaction ut = addCashSpend("250", "milk and bread");
		EditNeoTransactionActivity edit = openEdit(ut);
		((EditText) edit.findViewById(R.id.amountTextEdit)).setText("");

		((ShadowActivity) Shadow.extract(edit)).clickMenuItem(R.id.action_save);
		settle(edit);

		assertEquals(edit.getString(R.string.please_enter_valid_amount), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(250.0, DaoFactory.getUserTransactionDao(conn).queryForId(ut.getId()).getAmount(), 0.001);
	}

	@Test
	public void editChangesTheAmountAndNoteOfTheSpend() throws Exception {
		UserTransaction ut = addCashSpend("250", "milk and bread");
		EditNeoTransactionActivity edit = openEdit(ut);
		EditText amount = (EditText) edit.findViewById(R.id.amountTextEdit);
		assertEquals(250.0, Double.parseDouble(amount.getText().toString()), 0.001);
		amount.setText("300");
		((EditText) edit.findViewById(R.id.txn_notes)).setText("milk, bread and eggs");

		((ShadowActivity) Shadow.extract(edit)).clickMenuItem(R.id.action_save);
		settleUntilClosed(edit);

		UserTransaction changed = DaoFactory.getUserTransactionDao(conn).queryForId(ut.getId());
		assertEquals(300.0, changed.getAmount(), 0.001);
		assertEquals("milk, bread and eggs", changed.getTxnNote());
		assertEquals("groceries", changed.getCategoryId());
	}

	/** A spend removed (by a sync or another screen) while its edit screen is open: the save says it failed and the screen stays. */
	@Test
	public void editOfASpendRemovedMeanwhileSaysTheSaveFailed() throws Exception {
		UserTransaction ut = addCashSpend("250", "milk and bread");
		EditNeoTransactionActivity edit = openEdit(ut);
		DaoFactory.getUserTransactionDao(conn).deleteById(ut.getId());
		((EditText) edit.findViewById(R.id.amountTextEdit)).setText("300");

		((ShadowActivity) Shadow.extract(edit)).clickMenuItem(R.id.action_save);
		for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(50));
		}

		assertFalse(edit.isFinishing());
		assertEquals("Failed to save the transaction", ShadowToast.getTextOfLatestToast());
		assertFalse(Activity.RESULT_OK == ((ShadowActivity) Shadow.extract(edit)).getResultCode());
	}

	@Test
	public void editDeletesTheSpendOnceConfirmed() throws Exception {
		UserTransaction ut = addCashSpend("250", "milk and bread");
		EditNeoTransactionActivity edit = openEdit(ut);

		((ShadowActivity) Shadow.extract(edit)).clickMenuItem(R.id.action_delete);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settleUntilClosed(edit);

		assertTrue(transactions().isEmpty());
	}

	/** The loaded add form's reimbursable, spend-type and attachment areas answer a tap at their place. */
	@Test
	public void addAreasAnswerATapOnTheLoadedForm() throws Exception {
		AddNeoTransactionActivity add = openAdd();
		assertTrue(add.findViewById(R.id.amountTextEdit).isShown());

		ProgramStart.tap(add.findViewById(R.id.reimbursable_layout));
		ProgramStart.tap(add.findViewById(R.id.layout_spend_type));
		assertTrue(((Switch) add.findViewById(R.id.switch_reimbursable)).isChecked());
		assertTrue(((Switch) add.findViewById(R.id.switch_spend_type)).isChecked());
		ShadowActivity shadow = (ShadowActivity) Shadow.extract(add);
		while (shadow.getNextStartedActivity() != null) {
			// the passcode unlock started on the way up is not the point
		}
		ProgramStart.tap(add.findViewById(R.id.add_attachment_layout));
		assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
	}

	/**
	 * A spend on a personal bank account, beside a business one: the edit form shows its fields but
	 * not the parts the code hides (the read-only merchant name, the SMS), and its type,
	 * reimbursable, spend-type and attachment areas answer a tap.
	 */
	@Test
	public void editAreasAnswerATapAndHiddenPartsStayHidden() throws Exception {
		UserTransaction ut = addCashSpend("250", "milk and bread");
		for (String label : new String[] { "personal", "business" }) {
			UserAccount account = new UserAccount();
			account.setId(label);
			account.setType("bank");
			account.setBankName("HDFC");
			account.setUserId("u1");
			account.setSystemLabel(label);
			DaoFactory.getUserAccountDao(conn).createOrUpdate(account);
		}
		ut.setAccountId("personal");
		DaoFactory.getUserTransactionDao(conn).update(ut);
		UserViewFilter.invalidate();
		EditNeoTransactionActivity edit = openEdit(ut);

		assertTrue(edit.findViewById(R.id.amountTextEdit).isShown());
		assertTrue(edit.findViewById(R.id.merchantNameTextEdit).isShown());
		assertFalse(edit.findViewById(R.id.merchantNameText).isShown());
		assertFalse(edit.findViewById(R.id.text_sms_body).isShown());
		ProgramStart.tap(edit.findViewById(R.id.txn_type_layout));
		assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
		ProgramStart.tap(edit.findViewById(R.id.reimbursable_layout));
		ProgramStart.tap(edit.findViewById(R.id.layout_spend_type));
		assertTrue(((Switch) edit.findViewById(R.id.switch_reimbursable)).isChecked());
		assertTrue(((Switch) edit.findViewById(R.id.switch_spend_type)).isChecked());
		ProgramStart.tap(edit.findViewById(R.id.add_attachment_layout));
		assertEquals(Intent.ACTION_CHOOSER, ((ShadowActivity) Shadow.extract(edit)).getNextStartedActivity().getAction());
	}
}
