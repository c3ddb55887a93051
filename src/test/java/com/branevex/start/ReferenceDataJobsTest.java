package com.branevex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.branevex.FragmentTabsAdapter;
import com.branevex.Utils;
import com.branevex.activities.AddCategoryActivity;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.AllAccountDetailsActivity;
import com.branevex.activities.EditUserBillerActivity;
import com.branevex.activities.PaymentActivity;
import com.branevex.activities.PaymentCarousel;
import com.branevex.activities.ReferralInfoActivity;
import com.branevex.activities.SelectCategoryActivity;
import com.branevex.activities.SmartNotificationActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.activities.UserBillDetailsActivity;
import com.branevex.activities.UserBillSettingsActivity;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.cache.DataCache;
import com.branevex.client.BaseClient;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.BaseFragment;
import com.branevex.payments.NetBankingHandler;
import com.branevex.payments.NewCardHandler;
import com.branevex.payments.SavedCardsHandler;
import com.branevex.services.StartupService;
import com.branevex.whizlib.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.DaoFactory;
import com.pritafen.hdfc.activity.UpiServerTest.RendererWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs that the expense server's reference data (data.json, and the bundled assets that hold the
 * same rows) drives, each from a first run against the server stand-in with the README's sample
 * SMS plus the SMS the job needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDataJobsTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();
	private final FirstRunServerTest firstRun = new FirstRunServerTest();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void resetDataCache() throws Exception {
		firstRun.resetDataCache();
	}

	@After
	public void destroyStartup() {
		if (firstRun.controller != null) {
			firstRun.controller.destroy();
		}
	}

	/** A screen as its caller starts it, after its first load. */
	private static <T extends Activity> T open(Class<T> type, String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Activity activity = ProgramStart.start(intent);
		ProgramStart.settle(1000);
		return type.cast(activity);
	}

	private static List<String> texts(Activity activity) {
		return ProgramStart.visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>());
	}

	/** The texts of the left drawer's rows, as the list's adapter renders them. */
	private static List<String> drawerItems(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.addAll(textsOf(list.getAdapter().getView(i, null, list), new ArrayList<String>()));
		}
		return titles;
	}

	private static List<String> textsOf(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			textsOf(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}

	private static Intent nextStarted(Activity activity) {
		return ((ShadowActivity) Shadow.extract(activity)).getNextStartedActivity();
	}

	@Test
	public void emailChangeFromTheDrawerGoesThroughTheServer() throws Exception {
		StartupService service = firstRun.createAccount(context);
		((ShadowAccountManager) Shadow.extract(AccountManager.get(context))).addAccount(new Account("new.mail@example.com", "com.google"));
		String userId = service.getUser().getId();
		SummaryActivity summary = open(SummaryActivity.class);

		// the drawer shows the account's e-mail; a tap offers the device's other accounts
		summary.findViewById(R.id.drawer_user_email).performClick();
		ProgramStart.settle(300);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView emails = (ListView) dialog.findViewById(R.id.email_list);
		int index = -1;
		for (int i = 0; i < emails.getAdapter().getCount(); i++) {
			if ("new.mail@example.com".equals(String.valueOf(emails.getAdapter().getItem(i)))) {
				index = i;
			}
		}
		// a tap on the address's row picks it (its box shows the choice); Update sends it
		View row = emails.getChildAt(index - emails.getFirstVisiblePosition());
		ProgramStart.tapItem(row);
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.email_select_checkbox)).isChecked());
		ProgramStart.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			ProgramStart.settle(100);
		}
		// the server took the form body; the app keeps the new address only on its answer
		assertFalse(dialog.isShowing());
		assertEquals("new.mail@example.com", new BaseClient(context, null).checkInstall().get(0).getEmail());
		assertEquals("new.mail@example.com", DaoFactory.getUserDao(service.getConnection()).queryForId(userId).getEmail());
	}

	/** A new bill of Example Mobile (a biller that this build keeps active), due in five days; the biller is saved, the bill not. */
	private static UserBill exampleMobileBill(StartupService service) throws Exception {
		UserBiller biller = new UserBiller();
		biller.setUserId(service.getUser().getId());
		biller.setBillerId("2c9f8f2c4858fbf001486f8879954823");
		biller.setBillerName("Example Mobile");
		biller.setBillerTypeId(4);
		biller.setBillerAccountId("543210");
		biller.setBillCycle("Monthly");
		DaoFactory.getUserBillerDao(service.getConnection()).create(biller);
		return UserBill.create(biller, new Date(System.currentTimeMillis() + 5 * 86400000L), service.getUser());
	}

	/**
	 * Mark paid on an open ₹799 bill of Example Mobile lists the cash entry and the FASTPAY ₹799
	 * spend; a tap on the spend's row picks it, and OK marks the bill paid by that spend, not cash.
	 */
	@Test
	public void markPaidTakesTheTappedTransactionRow() throws Exception {
		StartupService service = firstRun.createAccount(context);
		UserBill bill = exampleMobileBill(service);
		bill.setTotalAmount(799);
		DaoFactory.getUserBillDao(service.getConnection()).create(bill);
		UserTransaction fastpay = new UserTransaction();
		fastpay.setMsgType("debit-transaction");
		fastpay.setMsgSubType("expense");
		fastpay.setAmount(799);
		fastpay.setMerchantName("FASTPAY");
		fastpay.setAddress("EXMPBK");
		fastpay.setAccountId("EXMP-x9876");
		fastpay.setBankName("Example Bank");
		fastpay.setDate(new Date(System.currentTimeMillis() - 2 * 86400000L));
		fastpay.setTxnDate(fastpay.getDate());
		DaoFactory.getUserTransactionDao(service.getConnection()).create(fastpay);

		UserBillDetailsActivity screen = open(UserBillDetailsActivity.class);
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_bill_details);
		list.scrollToPosition(1);
		ProgramStart.settle(100);
		ProgramStart.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_action_mark_paid));
		DialogFragment marker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("mark-as-paid-dialog");
		ListView txns = (ListView) marker.getDialog().findViewById(R.id.transaction_list);
		for (int i = 0; i < 100 && txns.getChildCount() < 2; i++) {
			ProgramStart.settle(100);
		}
		View row = null;
		for (int i = 0; i < txns.getChildCount(); i++) {
			if ("FASTPAY".equals(((TextView) txns.getChildAt(i).findViewById(R.id.txn_merchant_name)).getText().toString())) {
				row = txns.getChildAt(i);
			}
		}
		assertNotNull(row);
		ProgramStart.tapItem(row);
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.txn_select_checkbox)).isChecked());
		ProgramStart.tap(((AlertDialog) marker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		UserBill saved = DaoFactory.getUserBillDao(service.getConnection()).queryForId(bill.getId());
		for (int i = 0; i < 100 && saved.getStatus() != 0; i++) {
			ProgramStart.settle(100);
			saved = DaoFactory.getUserBillDao(service.getConnection()).queryForId(bill.getId());
		}
		assertEquals(0, saved.getStatus());
		assertEquals(fastpay.getId(), saved.getOffTransactionId());
		assertEquals(bill.getId(), DaoFactory.getUserTransactionDao(service.getConnection()).queryForId(fastpay.getId()).getBillPaymentId());
		assertNull(DaoFactory.getUserTransactionDao(service.getConnection()).getByMsgId("mvbill-" + bill.getBillName() + "-" + bill.getDueDate().getTime()));
	}

	/**
	 * On a later launch with two pending smart notifications, the summary's toolbar shows the
	 * notifications icon with their count, and a tap on it opens the action-needed list.
	 */
	@Test
	public void pendingSmartNotificationsShowTheNotificationsIconOnALaterLaunch() throws Exception {
		StartupService service = firstRun.createAccount(context);
		for (int type : new int[] { UserNotification.NEW_BILL, UserNotification.BILL_PAY }) {
			UserNotification notification = new UserNotification();
			notification.setType(type);
			notification.setTxnDate(new Date(System.currentTimeMillis() - 86400000L));
			DaoFactory.getUserNotificationDao(service.getConnection()).create(notification);
		}
		// the app has been loaded before
		Utils.putLong(context, "load_count", Math.max(2, Utils.getLong(context, "load_count", 0)));
		// the summary's data load ends before its toolbar's menu is built, as on the host: the
		// window shows once the load has ended
		ActivityController<SummaryActivity> launch = Robolectric.buildActivity(SummaryActivity.class, new Intent(context, SummaryActivity.class));
		launch.create().start().postCreate(null).resume();
		TextView netBalance = (TextView) launch.get().findViewById(R.id.net_balance_amount);
		for (int i = 0; i < 100 && netBalance.getText().length() == 0; i++) {
			ProgramStart.settle(100);
		}
		SummaryActivity summary = launch.visible().get();
		ProgramStart.settle(1000);
		TextView count = (TextView) summary.findViewById(R.id.notification_text);
		assertNotNull(count);
		assertTrue(count.isShown());
		assertEquals("2", count.getText().toString());
		ProgramStart.tap((View) count.getParent());
		assertEquals(SmartNotificationActivity.class.getName(), nextStarted(summary).getComponent().getClassName());
	}

	/** The bills screen's cards (the bills alert, then one a biller), as its list's adapter renders them. */
	private static List<String> billCards() throws Exception {
		RecyclerView list = (RecyclerView) open(UserBillDetailsActivity.class).findViewById(R.id.rv_bill_details);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
			list.getAdapter().bindViewHolder(card, i);
			textsOf(card.itemView, texts);
		}
		return texts;
	}

	@Test
	public void billSmsMakeBillersAndBillsThatTheBillsScreenShowsAndReloadRebuilds() throws Exception {
		Utils.putBoolean(context, "use_bundled_data", false);
		StartupService service = firstRun.createAccount(context,
				"AD-EXMPBK|Statement for Example Bank Credit Card XX4321 dated 01-12-26: total due Rs 12,345.00, minimum due Rs 620.00, payable by 05-01-27.",
				"VM-EXMPMP|Bill of Rs 799.00 from EXAMPLE MOBILE for 9876543210 dated 01-12-26 is due on 28-12-26.",
				"VM-EXMPMP|Rs 799.00 paid to EXAMPLE MOBILE for 9876543210 on 10-12-26 from a/c XX9876.",
				"AD-EXMPBK|Rs 2,000.00 withdrawn at ATM from a/c XX1234 on 13-12-26 at MG ROAD.");
		// the first run's NEW_MESSAGES reaches the three rule receivers, each starting its own service
		List<String> started = ProgramStart.runStartedServices(context, 1000);
		assertTrue(started.toString(), started.containsAll(Arrays.asList("UserBillsRuleEngineService", "CashWithdrawalRuleEngineService", "RecurringPaymentsService")));
		// the card statement's bill with its due date, and the mobile bill that its payment paid
		List<String> bills = Arrays.asList("Example Bank Credit Card", "\u20b912,345", "Due on: 05 Jan", "Example Mobile", "Paid", "Paid on: 10 Dec");
		List<String> cards = billCards();
		assertTrue(cards.toString(), cards.containsAll(bills));

		// the bills are lost; "Reload bills" on the biller settings screen, confirmed, builds them again from the SMS
		DaoFactory.getUserBillDao(service.getConnection()).deleteAllUserBills();
		UserBillSettingsActivity settings = open(UserBillSettingsActivity.class);
		((ShadowActivity) Shadow.extract(settings)).clickMenuItem(R.id.action_bills_reload);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ProgramStart.settle(300);
		assertTrue(ProgramStart.runStartedServices(context, 1000).contains("UserBillsRuleEngineService"));
		cards = billCards();
		assertTrue(cards.toString(), cards.containsAll(bills));

		// a tap on a biller's row opens its edit form, loaded, with no message or error showing
		ProgramStart.tap(settings.findViewById(R.id.bill_item_container));
		Activity edit = ProgramStart.start(nextStarted(settings));
		ProgramStart.settle(1000);
		assertTrue(edit.findViewById(R.id.main_container).isShown());
		assertFalse(edit.findViewById(R.id.msgProgressBar).isShown() || edit.findViewById(R.id.error_msg_text).isShown());

		// the card's form answers a tap on each field; the due and start dates picked are saved
		for (int id : new int[] { R.id.accountIdET, R.id.altAccountIdET, R.id.billerNickNameET, R.id.biller_label_business, R.id.biller_label_personal,
				R.id.spinner_cycle, R.id.billAmountET, R.id.auto_paid_checkbox, R.id.auto_gen_bill_checkbox, R.id.hide_biller_checkbox, R.id.hide_biller_checkbox }) {
			ProgramStart.tapField(edit.findViewById(id));
		}
		ProgramStart.tap(edit.findViewById(R.id.dueDateContainer));
		ProgramStart.pickDate((FragmentActivity) edit, "dueDatePicker", 2027, Calendar.JANUARY, 8);
		ProgramStart.tap(edit.findViewById(R.id.startDateContainer));
		ProgramStart.pickDate((FragmentActivity) edit, "startDatePicker", 2026, Calendar.DECEMBER, 3);
		UserBiller card = saveBiller(edit, service);
		assertEquals(Arrays.asList(8, Calendar.JANUARY, 3, Calendar.DECEMBER), Arrays.asList(card.getDueDay(), card.getDueMonth(), card.getCycleStartDay(), card.getCycleStartMonth()));

		// every biller's row answers a tap with its edit form
		List<View> rows = billerRows(settings);
		assertEquals(2, rows.size());
		for (View row : rows) {
			ProgramStart.tap(row);
			Intent next = nextStarted(settings);
			assertNotNull(next);
			assertEquals(EditUserBillerActivity.class.getName(), next.getComponent().getClassName());
		}

		// a biller that the catalog doesn't list takes any type: in its form (opened as bill
		// history's Bill settings opens it) the type icon and name open the type picker, and the
		// type chosen there is saved
		UserBiller broadband = new UserBiller();
		broadband.setUserId(service.getUser().getId());
		broadband.setBillerId("biller-unlisted");
		broadband.setBillerName("Home Broadband");
		broadband.setBillerTypeId(4);
		broadband.setBillerAccountId("667788");
		broadband.setBillCycle("Monthly");
		DaoFactory.getUserBillerDao(service.getConnection()).create(broadband);
		// the screens left behind are paused, as Android pauses them, so they stop listening
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(edit);
		edit = ProgramStart.start(new Intent(context, EditUserBillerActivity.class).putExtra("biller_id", broadband.getId()));
		ProgramStart.settle(1000);
		ProgramStart.tap(edit.findViewById(R.id.typeIcon));
		DialogFragment types = (DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("biller-type-select-dialog");
		assertNotNull(types);
		ProgramStart.tap(((AlertDialog) types.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
		ProgramStart.tap(edit.findViewById(R.id.typeName));
		types = (DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("biller-type-select-dialog");
		GridView grid = (GridView) types.getDialog().findViewById(R.id.bill_type_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if ("Electricity".equals(((BillerType) grid.getAdapter().getItem(i)).getName())) {
				ProgramStart.tapItem(grid.getChildAt(i));
			}
		}
		ProgramStart.tap(((AlertDialog) types.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("ELECTRICITY", ((TextView) edit.findViewById(R.id.typeName)).getText().toString());
		assertEquals(6, saveBiller(edit, service).getBillerTypeId());
	}

	/** The biller settings screen's rows, one a biller. */
	private static List<View> billerRows(Activity settings) {
		List<View> rows = new ArrayList<View>();
		ViewGroup list = (ViewGroup) settings.findViewById(R.id.bills_container);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup billers = (ViewGroup) list.getChildAt(i).findViewById(R.id.category_bill_list_container);
			for (int j = 0; j < billers.getChildCount(); j++) {
				rows.add(billers.getChildAt(j).findViewById(R.id.bill_item_container));
			}
		}
		return rows;
	}

	/** Saves the edit biller form from its menu, with no error shown, and returns the biller stored. */
	private static UserBiller saveBiller(Activity form, StartupService service) throws Exception {
		((ShadowActivity) Shadow.extract(form)).clickMenuItem(R.id.action_save);
		ProgramStart.settle(1000);
		assertFalse(form.findViewById(R.id.error_msg_text).isShown());
		return DaoFactory.getUserBillerDao(service.getConnection()).queryForId(((EditUserBillerActivity) form).getIntent().getIntExtra("biller_id", 0));
	}

	/**
	 * An open bill of Example Mobile, a biller that this build keeps active: the bank build
	 * (AppConfig.mockServerEnabled off) offers no "Pay Now" on a bill card, and the card's edit and
	 * history actions answer a tap, as do the history's Delete snapshot and Mark paid.
	 */
	@Test
	public void billCardOffersNoPayNowInThisBuildAndItsActionsAnswerATap() throws Exception {
		StartupService service = firstRun.createAccount(context);
		UserBill bill = exampleMobileBill(service);
		File snapshot = new File(context.getFilesDir(), "bill_payment_success.png");
		assertTrue(snapshot.createNewFile());
		bill.setSnapShotPath(snapshot.getPath());
		DaoFactory.getUserBillDao(service.getConnection()).create(bill);
		UserBillDetailsActivity screen = open(UserBillDetailsActivity.class);
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_bill_details);
		// the first card, the red bills alert, says what it is
		assertEquals(Arrays.asList(context.getString(R.string.bills_alert_msg)), ProgramStart.visibleTexts(list.findViewHolderForAdapterPosition(0).itemView, new ArrayList<String>()));
		list.scrollToPosition(1);
		ProgramStart.settle(100);
		View card = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("Example Mobile", ((TextView) card.findViewById(R.id.bill_name)).getText().toString());
		assertFalse(card.findViewById(R.id.bill_pay_text).isShown());
		// the bill's edit action opens the edit dialog; its history action, the biller's bill history
		ProgramStart.tap(card.findViewById(R.id.bill_edit_layout));
		assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("edit-bill-dialog"));
		ProgramStart.tap(card.findViewById(R.id.lyt_action_bill_history));
		Intent next = nextStarted(screen);
		assertEquals(UserBillsHistoryActivity.class.getName(), next.getComponent().getClassName());

		// there, the payment snapshot's Delete, confirmed, deletes it, and Mark paid opens the
		// choice of the paying transaction
		FragmentActivity history = (FragmentActivity) ProgramStart.start(next);
		ProgramStart.settle(1000);
		assertEquals("days to pay", ((TextView) history.findViewById(R.id.bill_status_day_text)).getText().toString());
		ProgramStart.tap(history.findViewById(R.id.delete_snapshot_btn));
		ProgramStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		ProgramStart.settle(500);
		assertFalse(snapshot.exists());
		assertFalse(history.findViewById(R.id.payment_snapshots_card).isShown());
		ProgramStart.tap(history.findViewById(R.id.btn_action_mark_paid));
		assertNotNull(history.getSupportFragmentManager().findFragmentByTag("mark-as-paid-dialog"));
	}

	@Test
	public void atmAndSalarySmsBecomeAWithdrawalAndAnIncome() throws Exception {
		StartupService service = firstRun.createAccount(context,
				"AD-EXMPBK|Rs 2,000.00 withdrawn at ATM from a/c XX1234 on 13-12-26 at MG ROAD.",
				"AD-EXMPBK|Rs 45,000.00 credited to a/c XX1234 on 01-12-26 by SALARY ACME CORP.");
		List<String> kinds = new ArrayList<String>();
		for (UserTransaction t : DaoFactory.getUserTransactionDao(service.getConnection()).queryForAll()) {
			kinds.add(t.getMsgSubType() + " " + t.getTxnType() + " " + t.getAmount() + " " + t.getReceiverAccountId());
		}
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("transfer-out cash-withdrawal 2000.0 cash", "income credit 45000.0 null")));
		assertNotNull(DaoFactory.getUserAccountDao(service.getConnection()).queryForId("cash"));
	}

	@Test
	public void atmReversalSmsIsMatchedWithItsWithdrawal() throws Exception {
		// the withdrawal a minute before its reversal, dated the day it came
		String day = new SimpleDateFormat("dd-MM-yy", Locale.US).format(new Date(System.currentTimeMillis() - 120000));
		StartupService service = firstRun.createAccount(context,
				"AD-EXMPBK|ATM withdrawal of Rs 2,000.00 reversed to your account.",
				"AD-EXMPBK|Rs 2,000.00 withdrawn at ATM from a/c XX1234 on " + day + " at MG ROAD.");
		assertTrue(ProgramStart.runStartedServices(context, 1000).contains("CashWithdrawalRuleEngineService"));
		List<String> cash = new ArrayList<String>();
		for (UserTransaction t : DaoFactory.getUserTransactionDao(service.getConnection()).getCashWithdrawalTxns(null)) {
			cash.add(t.getMerchantName() + " " + t.getAmount() + " " + t.getAccountId());
		}
		// the reversal takes the account of the withdrawal it reverses
		assertEquals(Arrays.asList("ATM Reversal -2000.0 EXMP-x1234", "ATM Withdrawal 2000.0 EXMP-x1234"), cash);
	}

	/** The server's data, a salary SMS to a/c XX5555, and the accounts screen that lists its account. */
	private AllAccountDetailsActivity salaryAccountOnTheAccountsScreen() throws Exception {
		Utils.putBoolean(context, "use_bundled_data", false);
		firstRun.createAccount(context, "AD-EXMPBK|Rs 45,000.00 credited to a/c XX5555 on 01-12-26 by SALARY ACME CORP.");
		return open(AllAccountDetailsActivity.class);
	}

	private static View refreshBalance(AllAccountDetailsActivity accounts) {
		return ((ViewGroup) accounts.findViewById(R.id.debit_account_list_container)).getChildAt(0).findViewById(R.id.refresh_balance_btn);
	}

	private static AlertDialog balanceDialog(AllAccountDetailsActivity accounts) {
		return (AlertDialog) ((DialogFragment) accounts.getSupportFragmentManager().findFragmentByTag("sms-banking-dialog")).getDialog();
	}

	@Test
	public void balanceDialogDialsTheEnquiryNumberOrSendsTheBankSmsWithTheTypedDigits() throws Exception {
		AllAccountDetailsActivity accounts = salaryAccountOnTheAccountsScreen();
		View refresh = refreshBalance(accounts);

		// missed call: OK opens the dialer with the bank's enquiry number
		ProgramStart.tap(refresh);
		ProgramStart.settle(500);
		AlertDialog dialog = balanceDialog(accounts);
		ProgramStart.tap(dialog.findViewById(R.id.rb_missedcall));
		ProgramStart.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent dial = nextStarted(accounts);
		assertEquals(Intent.ACTION_DIAL + " tel:5676700", dial.getAction() + " " + dial.getData());

		// SMS: Example Bank's template asks for the account's last 4 digits; empty is refused, typed digits are sent
		ProgramStart.tap(refresh);
		ProgramStart.settle(500);
		dialog = balanceDialog(accounts);
		ProgramStart.tap(dialog.findViewById(R.id.rb_sms));
		// in SMS mode both choices are still in reach: back to the missed call and to SMS again
		assertFalse(dialog.findViewById(R.id.missed_call_to).isShown());
		ProgramStart.tap(dialog.findViewById(R.id.rb_missedcall));
		assertTrue(dialog.findViewById(R.id.missed_call_to).isShown());
		assertFalse(dialog.findViewById(R.id.text_edit_first).isShown());
		ProgramStart.tap(dialog.findViewById(R.id.rb_sms));
		assertTrue(dialog.findViewById(R.id.text_edit_first).isShown());
		assertEquals("Account Number (last 4 digits)", ((TextInputLayout) dialog.findViewById(R.id.til_edit_first)).getHint().toString());
		EditText digits = (EditText) dialog.findViewById(R.id.text_edit_first);
		digits.setText("");
		ProgramStart.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		ShadowSmsManager sms = Shadow.extract(SmsManager.getDefault());
		assertTrue(dialog.isShowing());
		assertNull(sms.getLastSentTextMessageParams());
		digits.setText("1234");
		ProgramStart.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("EXMPBK: BAL 1234", sms.getLastSentTextMessageParams().getDestinationAddress() + ": " + sms.getLastSentTextMessageParams().getText());
	}

	/** Job 25: once the bank's data is loaded, the dialog shows the enquiry number and no progress message. */
	@Test
	public void loadedBalanceDialogShowsNoProgressMessage() throws Exception {
		AllAccountDetailsActivity accounts = salaryAccountOnTheAccountsScreen();
		ProgramStart.tap(refreshBalance(accounts));
		ProgramStart.settle(500);
		List<String> shown = ProgramStart.visibleTexts(balanceDialog(accounts).getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("5676700"));
		assertFalse(shown.toString(), shown.contains("Gathering information..."));
	}

	@Test
	public void okOnTheBalanceDialogWhileItStillLoadsClosesIt() throws Exception {
		AllAccountDetailsActivity accounts = salaryAccountOnTheAccountsScreen();
		ProgramStart.tap(refreshBalance(accounts));
		// OK before the bank's template has loaded closes the dialog and sends nothing
		AlertDialog dialog = balanceDialog(accounts);
		assertTrue(textsOf(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains("Gathering information..."));
		ProgramStart.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(dialog.isShowing());
		ProgramStart.settle(500);
		assertNull(((ShadowSmsManager) Shadow.extract(SmsManager.getDefault())).getLastSentTextMessageParams());
	}

	@Test
	public void sentBalanceSmsDatesTheAccountsBalanceCheckAtTheOkPress() throws Exception {
		AllAccountDetailsActivity accounts = salaryAccountOnTheAccountsScreen();
		ProgramStart.tap(refreshBalance(accounts));
		ProgramStart.settle(500);
		AlertDialog dialog = balanceDialog(accounts);
		ProgramStart.tap(dialog.findViewById(R.id.rb_sms));
		((EditText) dialog.findViewById(R.id.text_edit_first)).setText("5555");
		long before = System.currentTimeMillis();
		ProgramStart.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		long after = System.currentTimeMillis();

		// the phone reports the SMS sent, as SmsManager does through the sent intent
		((ShadowSmsManager) Shadow.extract(SmsManager.getDefault())).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		ProgramStart.settle(500);
		assertTrue(ProgramStart.runStartedServices(context, 500).contains("SmsSentBroadcastService"));
		// the account's balance-check date is when OK was pressed
		List<String> checked = new ArrayList<String>();
		for (UserAccount account : DaoFactory.getUserAccountDao(accounts.getConnection()).queryForAll()) {
			if (account.getBalanceCheckCount() > 0) {
				long at = account.getDateBalanceCheckSent().getTime();
				checked.add(account.getDisplayAccountId() + " " + (at >= before && at <= after));
			}
		}
		assertEquals(Arrays.asList("x5555 true"), checked);
	}

	@Test
	public void rechargeTileOpensThePaymentForm() throws Exception {
		firstRun.createAccount(context);
		PaymentCarousel carousel = open(PaymentCarousel.class);
		// every tile can be brought into the window and opens the payment form
		for (int tile : new int[] { R.id.pay_airtel_broadband, R.id.pay_airtel_dongle, R.id.pay_airtel_landline, R.id.pay_airtel_mobile, R.id.pay_bsnl_landline,
				R.id.pay_docomo_dongle, R.id.pay_docomo_mobile, R.id.pay_idea_mobile, R.id.pay_vodafone_dongle, R.id.pay_vodafone_mobile }) {
			ProgramStart.tap(carousel.findViewById(tile));
			Intent opened = nextStarted(carousel);
			assertNotNull(carousel.getResources().getResourceEntryName(tile), opened);
			assertEquals(PaymentActivity.class.getName(), opened.getComponent().getClassName());
		}
		ProgramStart.tap(carousel.findViewById(R.id.pay_airtel_mobile));
		Intent pay = nextStarted(carousel);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		Activity payment = ProgramStart.start(pay);
		ProgramStart.settle(1000);
		assertFalse(texts(payment).contains("Payment not available"));
		assertTrue(payment.findViewById(R.id.pay_details_mobile_holder).isShown());
		assertTrue(payment.findViewById(R.id.pay_details_amount_holder).isShown());
		// the template names no card, account id, landline or e-mail field
		for (int field : new int[] { R.id.pay_details_cc_number, R.id.pay_details_account_id, R.id.pay_details_landline_phone, R.id.pay_details_email_id }) {
			assertFalse(payment.findViewById(field).isShown());
		}

		// number and amount, Proceed: the payment modes with the template's net-banking banks
		((EditText) payment.findViewById(R.id.pay_details_mobile_number)).setText("9876543210");
		((EditText) payment.findViewById(R.id.pay_details_amount)).setText("199");
		ProgramStart.tap(payment.findViewById(R.id.proceedBtn));
		ProgramStart.settle(1000);
		SpinnerAdapter banks = ((Spinner) payment.findViewById(R.id.pay_details_bank_names)).getAdapter();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < banks.getCount(); i++) {
			names.add(banks.getItem(i));
		}
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Example Bank", "HDFC Bank", "State Bank of India")));
		assertTrue(texts(payment).toString(), texts(payment).contains("Net Banking"));
	}

	/** Drawer "Recharge & Pay" → Airtel, a number and an amount, Proceed: the payment modes. */
	private static Activity airtelPaymentModes() throws Exception {
		PaymentCarousel carousel = open(PaymentCarousel.class);
		ProgramStart.tap(carousel.findViewById(R.id.pay_airtel_mobile));
		Activity payment = ProgramStart.start(nextStarted(carousel));
		ProgramStart.settle(1000);
		((EditText) payment.findViewById(R.id.pay_details_mobile_number)).setText("9876543210");
		((EditText) payment.findViewById(R.id.pay_details_amount)).setText("199");
		ProgramStart.tap(payment.findViewById(R.id.proceedBtn));
		ProgramStart.settle(1000);
		return payment;
	}

	/** Taps the payment mode tab that the handler shows, as a finger does, and returns its page once the pager has moved to it. */
	private static View modeTab(Activity payment, Class<? extends Fragment> handler) {
		ViewPager pager = (ViewPager) payment.findViewById(R.id.payment_modes_pager);
		List<BaseFragment> pages = ((FragmentTabsAdapter) pager.getAdapter()).getFragments();
		for (int i = 0; i < pages.size(); i++) {
			if (handler.isInstance(pages.get(i))) {
				ProgramStart.tap(((ViewGroup) ((ViewGroup) payment.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(i));
				// Robolectric draws no frames: let the page animation's time pass, then run the frames that end it
				((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(1000));
				pager.computeScroll();
				pager.computeScroll();
				return pages.get(i).getView();
			}
		}
		throw new AssertionError("no tab " + handler.getSimpleName());
	}

	@Test
	public void visaCardIsAcceptedSavedAndListedOnTheNextPayment() throws Exception {
		firstRun.createAccount(context);
		View card = modeTab(airtelPaymentModes(), NewCardHandler.class);
		type(card, R.id.pay_details_card_number, "4111111111111111");
		type(card, R.id.pay_details_card_name, "Asha Rao");
		type(card, R.id.pay_details_cvv, "123");
		ProgramStart.tap(card.findViewById(R.id.pay_details_card_expiry));
		ProgramStart.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
		assertTrue(((EditText) card.findViewById(R.id.pay_details_card_expiry)).getText().toString().matches("\\d\\d/\\d{4}"));
		ProgramStart.tap(card.findViewById(R.id.pay_details_new_card_credit));
		assertTrue(((CompoundButton) card.findViewById(R.id.pay_details_new_card_credit)).isChecked());
		ProgramStart.tap(card.findViewById(R.id.pay_details_save_new_card_checkbox));
		assertTrue(((CompoundButton) card.findViewById(R.id.pay_details_save_new_card_checkbox)).isChecked());
		ProgramStart.tap(card.findViewById(R.id.pay_securely_button));
		ProgramStart.settle(1000);
		assertFalse(ShadowToast.showedToast("Only VISA or Mastercard Credit Card supported currently."));

		// the next payment opens on the saved cards
		Activity next = airtelPaymentModes();
		View savedTab = modeTab(next, SavedCardsHandler.class);
		Spinner saved = (Spinner) savedTab.findViewById(R.id.pay_details_saved_cards);
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals(Arrays.asList("4111-XXXX-XXXX-1111"), textsOf(saved.getAdapter().getView(0, null, saved), new ArrayList<String>()));
		// the saved card can be chosen and paid with its CVV: the biller's payment page loads
		choose(saved, 0);
		type(savedTab, R.id.pay_details_cvv, "123");
		ProgramStart.tap(savedTab.findViewById(R.id.pay_securely_button));
		ProgramStart.settle(1000);
		assertNotNull(((ShadowWebView) Shadow.extract(next.findViewById(R.id.payment_webview))).getLastLoadedUrl());
	}

	/** Taps the field, as a finger does, so that it takes the focus, and types the text into it. */
	private static void type(View page, int field, String text) {
		EditText input = (EditText) page.findViewById(field);
		ProgramStart.tap(input);
		assertTrue(page.getResources().getResourceEntryName(field), input.hasFocus());
		input.setText(text);
	}

	/** Taps the spinner, then its row at the position in the list that it drops down, as a finger does. */
	private static void choose(Spinner spinner, int position) {
		ProgramStart.tap(spinner);
		ShadowApplication app = Shadow.extract(RuntimeEnvironment.getApplication());
		ListView list = (ListView) app.getLatestPopupWindow().getContentView();
		ProgramStart.tapItem(list.getChildAt(position - list.getFirstVisiblePosition()));
		assertEquals(position, spinner.getSelectedItemPosition());
		assertFalse(app.getLatestPopupWindow().isShowing());
	}

	/** Net Banking, Example Bank, Pay: the app's payment result once the biller's page answered. */
	private static int payAirtelByNetBanking() throws Exception {
		Activity payment = airtelPaymentModes();
		View netBanking = modeTab(payment, NetBankingHandler.class);
		choose((Spinner) netBanking.findViewById(R.id.pay_details_bank_names), 3);
		ProgramStart.tap(netBanking.findViewById(R.id.pay_securely_button));
		ProgramStart.settle(1000);
		assertTrue(payment.isFinishing());
		return ((ShadowActivity) Shadow.extract(payment)).getResultCode();
	}

	@Test
	@Config(shadows = BillerPageWebView.class)
	public void netBankingPaymentOnTheBillerPageFailsUnlessApproved() throws Exception {
		Utils.putBoolean(context, "use_bundled_data", false);
		firstRun.createAccount(context);
		assertEquals(Utils.PAYMENT_RESULT_DONE_FAILED, payAirtelByNetBanking());
		server.get().approveBillPayments(true);
		assertEquals(Utils.PAYMENT_RESULT_DONE_SUCCESS, payAirtelByNetBanking());

		List<String> paid = new ArrayList<String>();
		for (JsonElement e : server.get().billPayments()) {
			JsonObject p = e.getAsJsonObject();
			paid.add(p.get("biller").getAsString() + " " + p.get("payment_mode").getAsString() + " " + p.get("bank").getAsString()
					+ " " + p.get("mobile_number").getAsString() + " " + p.get("amount").getAsString() + " " + p.get("status").getAsString());
		}
		assertEquals(Arrays.asList("airtel NB EXMP 9876543210 199.00 failure", "airtel NB EXMP 9876543210 199.00 success"), paid);
	}

	@Test
	public void aValueWithQuotesAndAPercentReachesTheBillersPageScriptAsTyped() throws Exception {
		firstRun.createAccount(context);
		PaymentActivity payment = (PaymentActivity) airtelPaymentModes();
		Bundle typed = new Bundle();
		typed.putString("#card_name#", "D'Souza \"50%\"");
		payment.updateGlobals(typed);
		payment.injectScript("f.card_name.value='#card_name#';");
		assertEquals("javascript:f.card_name.value='D\\'Souza \\\"50%25\\\"';",
				((ShadowWebView) Shadow.extract(payment.findViewById(R.id.payment_webview))).getLastLoadedUrl());
	}

	@Test
	public void referAndEarnAfterVerificationSharesTheCodeAndLink() throws Exception {
		firstRun.createAccount(context);
		SummaryActivity summary = open(SummaryActivity.class);
		assertTrue(drawerItems(summary).contains("Refer and Earn"));
		// e-mail and Twitter apps that take a text share
		ShadowPackageManager packages = Shadow.extract(context.getPackageManager());
		for (String app : new String[] {"com.google.android.gm", "com.twitter.android"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			packages.installPackage(info);
			ResolveInfo share = new ResolveInfo();
			share.activityInfo = new ActivityInfo();
			share.activityInfo.packageName = app;
			share.activityInfo.name = app + ".Share";
			packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
		}

		// the screen asks for the phone verification; the code the server issued verifies it
		ReferralInfoActivity referral = open(ReferralInfoActivity.class);
		Intent verify = nextStarted(referral);
		Activity phone = ProgramStart.start(verify);
		((EditText) phone.findViewById(R.id.verify_name)).setText("Asha Rao");
		((EditText) phone.findViewById(R.id.verify_phone)).setText("9876543210");
		phone.findViewById(R.id.verify_send_button).performClick();
		ProgramStart.runStartedServices(context, 500);
		((EditText) phone.findViewById(R.id.verify_code)).setText(server.get().issuedCode("+919876543210"));
		phone.findViewById(R.id.verify_code_button).performClick();
		ProgramStart.runStartedServices(context, 500);
		ShadowActivity verified = Shadow.extract(phone);
		((ShadowActivity) Shadow.extract(referral)).receiveResult(verify, verified.getResultCode(), verified.getResultIntent());
		ProgramStart.settle(1000);

		// the code, its link, and a share by each app with the code and link in the message
		String code = ((TextView) referral.findViewById(R.id.referral_code)).getText().toString();
		String link = "https://referral.example/refer?ref=" + code;
		assertEquals(link, ((TextView) referral.findViewById(R.id.referral_url)).getText().toString());
		GridView clients = (GridView) referral.findViewById(R.id.shareClientGridView);
		List<Object> shared = new ArrayList<Object>();
		for (int i = 0; i < clients.getAdapter().getCount(); i++) {
			clients.getAdapter().getView(i, null, clients).performClick();
			Intent sent = nextStarted(referral);
			Intent share = sent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
			String text = String.valueOf(share.getExtras().get(share.hasExtra("sms_body") ? "sms_body" : Intent.EXTRA_TEXT));
			assertTrue(text, text.contains("referral code " + code + ": " + link));
			shared.add(clients.getAdapter().getItem(i));
		}
		assertEquals(Arrays.asList("Twitter", "Gmail", "Messages"), shared);
	}

	@Test
	public void addCategoryOffersAFreeCustomSlot() throws Exception {
		firstRun.createAccount(context);
		SelectCategoryActivity select = open(SelectCategoryActivity.class, "cat_type", "expense", "source", "Add Txn");
		// the screen's "Add category" view calls this handler
		select.addCategory(new View(select));
		Intent add = nextStarted(select);
		assertEquals(AddCategoryActivity.class.getName(), add.getComponent().getClassName());
		Category slot = DataCache.getInstance(context).getCategoriesById().get(add.getStringExtra("cat_id"));
		assertEquals("custom", slot.getBucketName());
		assertEquals("other", slot.getType());
	}

	@Test
	public void moreCategoriesBringsACategoryIntoThePickerThatTheTransactionTakes() throws Exception {
		Utils.putBoolean(context, "use_bundled_data", false);
		firstRun.createAccount(context);
		AddNeoTransactionActivity add = open(AddNeoTransactionActivity.class, "source", "Txn View");
		while (nextStarted(add) != null) {
			// the passcode unlock started on the way up is not the point
		}
		add.findViewById(R.id.selectCategoryLayout).performClick();
		Intent pick = nextStarted(add);
		SelectCategoryActivity select = (SelectCategoryActivity) ProgramStart.start(pick);
		ProgramStart.settle(1000);
		select.findViewById(R.id.more_categories_button).performClick();
		Intent more = nextStarted(select);
		Activity moreScreen = ProgramStart.start(more);
		ProgramStart.settle(1000);
		assertTrue(texts(moreScreen).toString(), texts(moreScreen).containsAll(Arrays.asList("Travel", "Entertainment")));

		// Travel, saved there, goes to the front of the picker's grid; a tap hands it to the transaction
		GridView list = (GridView) moreScreen.findViewById(R.id.category_grid);
		int travel = 0;
		while (!"Travel".equals(((Category) list.getAdapter().getItem(travel)).getName())) {
			travel++;
		}
		list.performItemClick(list.getAdapter().getView(travel, null, list), travel, travel);
		ShadowActivity moreShadow = Shadow.extract(moreScreen);
		moreShadow.clickMenuItem(R.id.action_save);
		((ShadowActivity) Shadow.extract(select)).receiveResult(more, moreShadow.getResultCode(), moreShadow.getResultIntent());
		ProgramStart.settle(500);
		GridView grid = (GridView) select.findViewById(R.id.dynamic_grid);
		assertEquals("Travel", ((Category) grid.getAdapter().getItem(0)).getName());
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		ShadowActivity picked = Shadow.extract(select);
		((ShadowActivity) Shadow.extract(add)).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
		assertEquals("Travel", ((TextView) add.findViewById(R.id.category_name)).getText().toString());
	}

	/**
	 * The biller's page run as a browser would (the host's WebView runs no page), on UpiServerTest's
	 * renderer: a page loaded over HTTP runs its scripts' calls to the JS bridges, then the client
	 * hears that it finished; a "javascript:" script that fills a form of the page
	 * (f.NAME.value='...') and submits it posts the form to the page's address.
	 */
	@Implements(WebView.class)
	public static class BillerPageWebView extends RendererWebView {

		@Implementation
		protected void loadUrl(String url) {
			try {
				if (url.startsWith("http")) {
					show(new URL(url).openConnection());
					loaded(url);
				} else if (url.startsWith("javascript:")) {
					Matcher form = Pattern.compile("document\\.forms\\.(\\w+)").matcher(url);
					if (form.find() && page.contains("<form name=\"" + form.group(1) + "\"") && url.contains(".submit()")) {
						StringBuilder fields = new StringBuilder();
						for (Matcher value = Pattern.compile("\\.(\\w+)\\.value='([^']*)'").matcher(url); value.find(); ) {
							fields.append(fields.length() > 0 ? "&" : "").append(value.group(1)).append('=').append(URLEncoder.encode(value.group(2), "UTF-8"));
						}
						String address = getLastLoadedUrl();
						postUrl(address, fields.toString().getBytes(StandardCharsets.UTF_8));
						loaded(address);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/** The client's page callbacks come from the looper, as a loaded page's do. */
		private void loaded(String url) {
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}
	}
}
