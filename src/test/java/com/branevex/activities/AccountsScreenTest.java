package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;
import com.google.gson.Gson;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The accounts screen (AllAccountDetailsActivity, as the drawer opens it) over a database that
 * holds the build's bank and one account of it: the list shows the account's row and a tap on it
 * opens its statement (a tap on each account settings row, its editor), the add button creates an
 * account after a refused Confirm shows its message (the account settings screen's asks the same),
 * "Edit balance" saves the typed balance, the row's refresh button opens the balance-by-SMS dialog,
 * and the link form's "New" fields create the account that a transaction is linked to.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsScreenTest {

	private Application app;
	private DataHelper helper;
	private ConnectionSource conn;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		helper = NeoTransactionScreensTest.openWithUser(app);
		conn = helper.getConnectionSource();
		// the build's bank as the reference data brings it (the server's JSON)
		Bank bank = new Gson().fromJson("{\"id\":\"" + AppConfig.clientId + "\",\"name\":\"Example Bank\",\"type\":\"bank\","
				+ "\"bankCode\":\"EXMP\",\"primarySmsContact\":\"EXMPBK\",\"balanceEnquiryNumber\":\"5676700\"}", Bank.class);
		DaoFactory.getBankDao(conn).createOrUpdate(bank);
		// the account that a bank SMS made
		DaoFactory.getUserAccountDao(conn).createOrUpdate(account("EXMP-x1234", "bank", "Example Bank", 5000));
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

	private <T extends BaseActivity> T open(Class<T> type, Intent intent) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
		opened.add(controller);
		settle(1000);
		return controller.get();
	}

	private AllAccountDetailsActivity openAccounts() throws Exception {
		return open(AllAccountDetailsActivity.class, new Intent(app, AllAccountDetailsActivity.class));
	}

	/** The row that the screen built for the one account. */
	private static View accountRow(AllAccountDetailsActivity accounts) {
		LinearLayout rows = (LinearLayout) accounts.findViewById(R.id.debit_account_list_container);
		assertEquals(1, rows.getChildCount());
		return rows.getChildAt(0);
	}

	/** Two credit cards and a debit card of the bank besides its account: more rows than the window holds. */
	private void moreAccounts() throws Exception {
		for (String[] more : new String[][] { { "EXMP-x4444", "credit-card" }, { "EXMP-x5555", "credit-card" }, { "EXMP-x6666", "debit-card" } }) {
			DaoFactory.getUserAccountDao(conn).createOrUpdate(account(more[0], more[1], "Example Bank", 1000));
		}
	}

	/** An account of the build's bank, its balance updated now, not yet saved. */
	private static UserAccount account(String id, String type, String name, double balance) {
		UserAccount account = new UserAccount();
		account.setId(id);
		account.setUserId("u1");
		account.setType(type);
		account.setName(name);
		account.setBankId(AppConfig.clientId);
		account.setBankName("Example Bank");
		account.setCurrentBalance(balance);
		account.setDateCurrentUpdated(new Date());
		return account;
	}

	/** The view is shown whole inside its window. */
	private static void assertInWindow(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(at[1] + "+" + view.getHeight() + " of " + view.getRootView().getHeight(), view.isShown() && view.getHeight() > 0 && at[1] >= 0
				&& at[1] + view.getHeight() <= view.getRootView().getHeight());
	}

	@Test
	public void theListShowsTheAccountAndATapOnItsRowOpensItsStatement() throws Exception {
		AllAccountDetailsActivity accounts = openAccounts();
		View row = accountRow(accounts);
		View list = accounts.findViewById(R.id.accountsScrollView);
		assertTrue(row.isShown() && row.getHeight() > 0 && list.getHeight() > 0);
		ProgramStart.tap(row.findViewById(R.id.bank_name));
		Intent next = ((ShadowActivity) Shadow.extract(accounts)).getNextStartedActivity();
		assertEquals(AccountTransactionsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("EXMP-x1234", next.getStringExtra("filter"));
	}

	/** A credit card's row says what its second amount is: the card's available credit. */
	@Test
	public void aCardRowLabelsItsAvailableCredit() throws Exception {
		UserAccount card = account("EXMP-x4321", "credit-card", "Example Bank Credit Card", -12345);
		card.setCurrentTotalLimit(50000);
		card.setCurrentAvailable(37655);
		DaoFactory.getUserAccountDao(conn).createOrUpdate(card);
		AllAccountDetailsActivity accounts = openAccounts();
		View row = ((LinearLayout) accounts.findViewById(R.id.credit_account_list_container)).getChildAt(0);
		TextView label = (TextView) row.findViewById(R.id.available_credit_label);
		assertTrue(label.isShown());
		assertEquals("Available credit", label.getText().toString());
		assertEquals("\u20B937,655", ((TextView) row.findViewById(R.id.available_credit)).getText().toString());
	}

	@Test
	public void aTapOnAnAccountSettingsRowOpensItsEditor() throws Exception {
		moreAccounts();
		AccountSettingsActivity settings = open(AccountSettingsActivity.class, new Intent(app, AccountSettingsActivity.class));
		LinearLayout rows = (LinearLayout) settings.findViewById(R.id.bank_account_list_container);
		ProgramStart.tap(rows.getChildAt(0).findViewById(R.id.account_name));
		Intent next = ((ShadowActivity) Shadow.extract(settings)).getNextStartedActivity();
		assertEquals(EditAccountActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("EXMP-x1234", next.getStringExtra("aId"));

		// every row, those below the window's edge too, opens its account's editor
		List<String> edited = new ArrayList<String>();
		for (int list : new int[] { R.id.bank_account_list_container, R.id.credit_card_list_container, R.id.debit_card_list_container }) {
			rows = (LinearLayout) settings.findViewById(list);
			for (int i = 0; i < rows.getChildCount(); i++) {
				ProgramStart.tap(rows.getChildAt(i).findViewById(R.id.account_name));
				next = ((ShadowActivity) Shadow.extract(settings)).getNextStartedActivity();
				assertNotNull("row " + edited.size() + " answers a tap", next);
				assertEquals(EditAccountActivity.class.getName(), next.getComponent().getClassName());
				edited.add(next.getStringExtra("aId"));
			}
		}
		Collections.sort(edited);
		assertEquals(Arrays.asList("EXMP-x1234", "EXMP-x4444", "EXMP-x5555", "EXMP-x6666"), edited);
	}

	@Test
	public void addButtonCreatesABankAccount() throws Exception {
		AllAccountDetailsActivity accounts = openAccounts();
		accounts.findViewById(R.id.add_button).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("account type dialog", types);
		((ShadowAlertDialog) Shadow.extract(types)).clickOnItem(0);
		Intent next = ((ShadowActivity) Shadow.extract(accounts)).getNextStartedActivity();
		assertEquals(AddAccountActivity.class.getName(), next.getComponent().getClassName());

		AddAccountActivity add = open(AddAccountActivity.class, next);
		// once loaded: the form, not the creating message or an error
		assertTrue(add.findViewById(R.id.accountIdET).isShown());
		assertFalse(add.findViewById(R.id.msgText).isShown() || add.findViewById(R.id.error_msg_text).isShown());
		// Confirm without a bank, then with too few digits: each is refused with a message in the window
		ProgramStart.tap(add.findViewById(R.id.confirmAddDCBtn));
		assertEquals("Please select a bank", ((TextView) add.findViewById(R.id.error_msg_text)).getText().toString());
		assertInWindow(add.findViewById(R.id.error_msg_text));
		((Spinner) add.findViewById(R.id.spinner_banks)).setSelection(1);
		settle(200);
		((EditText) add.findViewById(R.id.accountIdET)).setText("43");
		ProgramStart.tap(add.findViewById(R.id.confirmAddDCBtn));
		assertEquals("Please enter last 4 digits of account number", ((TextView) add.findViewById(R.id.error_msg_text)).getText().toString());
		assertInWindow(add.findViewById(R.id.error_msg_text));
		assertNull(DaoFactory.getUserAccountDao(conn).queryForId("EXMP-x43"));
		((EditText) add.findViewById(R.id.accountIdET)).setText("4321");
		((EditText) add.findViewById(R.id.accountBalanceET)).setText("12000");
		((ShadowActivity) Shadow.extract(add)).clickMenuItem(R.id.action_save);
		settle(1000);
		assertTrue(add.isFinishing());

		UserAccount created = DaoFactory.getUserAccountDao(conn).queryForId("EXMP-x4321");
		assertNotNull(created);
		assertEquals("bank", created.getType());
		assertEquals(12000, created.getCurrentBalance(), 0.001);
	}

	@Test
	public void accountSettingsAddButtonAsksForTheAccountType() throws Exception {
		// with more rows than the window holds, the add button below them is brought up by a scroll
		moreAccounts();
		AccountSettingsActivity settings = open(AccountSettingsActivity.class, new Intent(app, AccountSettingsActivity.class));
		ProgramStart.tap(settings.findViewById(R.id.add_button));
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("account type dialog", types);
		assertEquals("Bank Account", types.getListView().getAdapter().getItem(0));
	}

	/** Stores a Rs 250 debit card spend of Example Bank on the card ending in the given digits, as the link form's notification names it. */
	private UserTransaction cardSpend(String digits) throws Exception {
		DaoFactory.getCategoryDao(conn).createOrUpdate(Category.getDefaultCategory());
		DataCache.getInstance(app, true);
		UserTransaction spend = new UserTransaction();
		spend.setMsgType("debit-transaction");
		spend.setMsgSubType("expense");
		spend.setPaymentType("debit-card");
		spend.setAmount(250);
		spend.setDate(new Date());
		spend.setTxnDate(new Date());
		spend.setBankName("Example Bank");
		spend.setCategoryId(Category.getDefaultCategory().getCategoryId());
		spend.setMsg("Rs 250.00 spent on debit card XX" + digits + " at CITY MART.");
		DaoFactory.getUserTransactionDao(conn).create(spend);
		return spend;
	}

	/** The link form (a notification's "link account") for a card spend of the bank: "New" opens fields that each answer a tap. */
	@Test
	public void theLinkFormsNewAccountFieldsAnswerATapAndSaveTheAccount() throws Exception {
		UserTransaction spend = cardSpend("9876");
		LinkAccountActivity link = open(LinkAccountActivity.class, new Intent(app, LinkAccountActivity.class).putExtra("txnId", spend.getId()).putExtra("unId", 1));

		ProgramStart.tap(link.findViewById(R.id.radio_create_new));
		assertTrue(link.findViewById(R.id.new_accounts_container).isShown());
		// the one bank of the spend is picked and its list locked; the field is brought into the window
		Spinner bank = (Spinner) link.findViewById(R.id.spinner_banks);
		ProgramStart.tap(bank);
		assertInWindow(bank);
		assertEquals(1, bank.getSelectedItemPosition());
		EditText accountId = (EditText) link.findViewById(R.id.accountIdET);
		ProgramStart.tap(accountId);
		assertTrue(accountId.isFocused());
		accountId.setText("9876");
		for (int choice : new int[] { R.id.radio_select_credit, R.id.radio_select_debit, R.id.account_label_personal }) {
			ProgramStart.tap(link.findViewById(choice));
			assertTrue(((RadioButton) link.findViewById(choice)).isChecked());
		}
		((ShadowActivity) Shadow.extract(link)).clickMenuItem(R.id.action_save);
		settle(1000);

		UserAccount created = DaoFactory.getUserAccountDao(conn).queryForId("EXMP-x9876");
		assertNotNull(created);
		assertEquals("debit-card personal", created.getType() + " " + created.getSystemLabel());
		assertEquals("EXMP-x9876", DaoFactory.getUserTransactionDao(conn).queryForId(spend.getId()).getAccountId());
	}

	/** Opening the account settings keeps the stored link of a debit card whose bank account is hidden. */
	@Test
	public void aDebitCardOfAHiddenAccountKeepsItsLink() throws Exception {
		UserAccount bank = DaoFactory.getUserAccountDao(conn).queryForId("EXMP-x1234");
		bank.setHide(true);
		DaoFactory.getUserAccountDao(conn).update(bank);
		UserAccount card = account("EXMP-x6666", "debit-card", "Example Bank", 0);
		card.setParentAccountId("EXMP-x1234");
		DaoFactory.getUserAccountDao(conn).createOrUpdate(card);
		open(AccountSettingsActivity.class, new Intent(app, AccountSettingsActivity.class));
		assertEquals("EXMP-x1234", DaoFactory.getUserAccountDao(conn).queryForId("EXMP-x6666").getParentAccountId());
	}

	/** "New" with the bank and number of an account that exists links to that account and keeps its balance. */
	@Test
	public void theLinkFormsNewFieldsForAnExistingAccountKeepItsBalance() throws Exception {
		UserTransaction spend = cardSpend("1234");
		LinkAccountActivity link = open(LinkAccountActivity.class, new Intent(app, LinkAccountActivity.class).putExtra("txnId", spend.getId()).putExtra("unId", 1));

		ProgramStart.tap(link.findViewById(R.id.radio_create_new));
		((EditText) link.findViewById(R.id.accountIdET)).setText("1234");
		ProgramStart.tap(link.findViewById(R.id.radio_select_debit));
		ProgramStart.tap(link.findViewById(R.id.account_label_personal));
		((ShadowActivity) Shadow.extract(link)).clickMenuItem(R.id.action_save);
		settle(1000);

		UserAccount existing = DaoFactory.getUserAccountDao(conn).queryForId("EXMP-x1234");
		assertEquals(5000, existing.getCurrentBalance(), 0.001);
		assertEquals(250, existing.getTotalDebit(), 0.001);
		assertEquals("EXMP-x1234", DaoFactory.getUserTransactionDao(conn).queryForId(spend.getId()).getAccountId());
	}

	/** "Always" for a bank whose auto-link was once set to another account and then turned off: it now points to the account picked. */
	@Test
	public void alwaysLinkingPointsTheBanksAutoLinkToThePickedAccount() throws Exception {
		AutoLinkBank turnedOff = new AutoLinkBank();
		turnedOff.setBankId(AppConfig.clientId);
		turnedOff.setBankName("Example Bank");
		turnedOff.setAccountId("EXMP-x5555");
		turnedOff.setAccountType("debit-card");
		turnedOff.setAutoLinkEnabled(false);
		DaoFactory.getAutoLinkBankDao(conn).create(turnedOff);
		UserTransaction spend = cardSpend("1234");
		LinkAccountActivity link = open(LinkAccountActivity.class, new Intent(app, LinkAccountActivity.class).putExtra("txnId", spend.getId()).putExtra("unId", 1));

		// the one bank account of the spend's bank is picked
		((ShadowActivity) Shadow.extract(link)).clickMenuItem(R.id.action_save);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(1500);

		assertEquals("EXMP-x1234", DaoFactory.getUserTransactionDao(conn).queryForId(spend.getId()).getAccountId());
		List<AutoLinkBank> rows = DaoFactory.getAutoLinkBankDao(conn).queryForAll();
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).isAutoLinkEnabled());
		assertEquals("EXMP-x1234", rows.get(0).getAccountId());
	}

	@Test
	public void editBalanceSavesTheTypedBalanceWithoutAnException() throws Exception {
		final List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				uncaught.add(e);
			}
		});
		try {
			AllAccountDetailsActivity accounts = openAccounts();
			View row = accountRow(accounts);
			ProgramStart.tap(row.findViewById(R.id.edit_balance_btn));
			EditText balance = (EditText) row.findViewById(R.id.current_balance_edit);
			assertEquals(View.VISIBLE, balance.getVisibility());
			balance.setText("7500");
			balance.onEditorAction(EditorInfo.IME_ACTION_DONE);
			settle(1000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(uncaught.toString(), 0, uncaught.size());
		assertEquals(7500, DaoFactory.getUserAccountDao(conn).queryForId("EXMP-x1234").getCurrentBalance(), 0.001);
	}

	/** An account with no bank name is listed beside the others on the accounts and account settings screens. */
	@Test
	public void anAccountWithNoBankNameIsListed() throws Exception {
		UserAccount unnamed = account("EXMP-x7777", "bank", "Savings", 700);
		unnamed.setBankName(null);
		DaoFactory.getUserAccountDao(conn).createOrUpdate(unnamed);
		AllAccountDetailsActivity accounts = openAccounts();
		assertEquals(2, ((LinearLayout) accounts.findViewById(R.id.debit_account_list_container)).getChildCount());
		AccountSettingsActivity settings = open(AccountSettingsActivity.class, new Intent(app, AccountSettingsActivity.class));
		assertEquals(2, ((LinearLayout) settings.findViewById(R.id.bank_account_list_container)).getChildCount());
	}

	@Test
	public void refreshButtonOpensTheBalanceBySmsDialog() throws Exception {
		AllAccountDetailsActivity accounts = openAccounts();
		View refresh = accountRow(accounts).findViewById(R.id.refresh_balance_btn);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		ProgramStart.tap(refresh);
		settle(1000);
		DialogFragment dialog = (DialogFragment) accounts.getSupportFragmentManager().findFragmentByTag("sms-banking-dialog");
		assertNotNull(dialog);
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("Check your account balance", ((ShadowAlertDialog) Shadow.extract(dialog.getDialog())).getTitle().toString());
	}

	/** A typed balance replaces an estimated one in the net total too. */
	@Test
	public void editingAnEstimatedBalanceSetsTheNetTotal() throws Exception {
		UserAccount estimated = DaoFactory.getUserAccountDao(conn).queryForId("EXMP-x1234");
		estimated.setAdjustedCredit(1000);
		DaoFactory.getUserAccountDao(conn).update(estimated);
		AllAccountDetailsActivity accounts = openAccounts();
		TextView net = (TextView) accounts.findViewById(R.id.selected_period_spend);
		assertEquals("\u20B96,000", net.getText().toString());
		View row = accountRow(accounts);
		ProgramStart.tap(row.findViewById(R.id.edit_balance_btn));
		EditText balance = (EditText) row.findViewById(R.id.current_balance_edit);
		balance.setText("7500");
		balance.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle(1000);
		assertEquals("\u20B97,500", net.getText().toString());
	}
}
