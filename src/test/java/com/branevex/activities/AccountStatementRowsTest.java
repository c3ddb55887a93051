package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.config.AppConfig;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * An account's statement as the accounts screen opens it (viewType "account", filter = the
 * account id): the account shows under its masked number, and the rows and totals show the
 * amounts of its transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStatementRowsTest {

	@Before
	public void closeHelpersLeftOpen() {
		// a helper an earlier test left open would still point at that test's database
		for (int i = 0; i < 100; i++) {
			BraneVexHelperManager.releaseHelper();
		}
	}

	/** Texts of the visible views under view (a row need not be attached to be read). */
	static List<String> texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static UserTransaction txn(String type, String subType, double amount, Date date) {
		UserTransaction t = new UserTransaction();
		t.setMsgType(type);
		t.setMsgSubType(subType);
		t.setAmount(amount);
		t.setDate(date);
		t.setTxnDate(date);
		t.setAccountId("HDFC-x1234");
		t.setBankName("HDFC Bank");
		t.setMerchantName("Big Bazaar");
		return t;
	}

	@Test
	public void statementShowsTheMaskedAccountAndTheAmounts() throws Exception {
		ActivityController<AccountTransactionsActivity> screen = statement("bank", true);
		try {
			check(screen.get());
			// the fragment's header gives the account, its balance and the balance's date once, above the rows
			List<String> shown = texts(screen.get().getWindow().getDecorView(), new ArrayList<String>());
			assertEquals(shown.toString(), 1, Collections.frequency(shown, "\u20B945,678.90"));
			assertEquals(shown.toString(), 1, Collections.frequency(shown, "Balance: "));
			View fragment = screen.get().findViewById(R.id.transactions_fragments_container);
			View balance = fragment.findViewById(R.id.balance_amount);
			assertTrue(balance.isShown() && fragment.findViewById(R.id.balance_date).isShown());
			int firstRow = top(((ListView) fragment.findViewById(R.id.transactionList)).getChildAt(0));
			assertTrue(top(fragment.findViewById(R.id.txn_title)) < firstRow && top(balance) < firstRow);
		} finally {
			// closing the screen releases the database helper it and its fragments hold
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void cardStatementShowsItsOutstandingOnceGivesItsRowsTheRoomAndSwitchesCycleMonthlyByTaps() throws Exception {
		ActivityController<AccountTransactionsActivity> screen = statement("credit-card", true);
		try {
			ProgramStart.settle(3000);
			List<String> shown = texts(screen.get().getWindow().getDecorView(), new ArrayList<String>());
			assertEquals(shown.toString(), 1, Collections.frequency(shown, "\u20B945,678.90"));
			assertFalse(shown.toString(), shown.contains("Outstanding: "));
			// the card's header says what its date is: the day the bank reported the balance
			View header = screen.get().findViewById(R.id.account_balance_container);
			List<String> said = texts(header, new ArrayList<String>());
			int label = said.indexOf("Reported on");
			assertTrue(said.toString(), label >= 0 && header.findViewById(R.id.balance_date_label).isShown());
			assertEquals(said.toString(), ((TextView) header.findViewById(R.id.balance_date)).getText().toString(), said.get(label + 1));
			// the rows, each laid out in full, start on the first screen
			ListView list = (ListView) screen.get().findViewById(R.id.transactionList);
			assertEquals(2, list.getChildCount());
			assertTrue(list.getHeight() >= list.getChildAt(0).getHeight() + list.getChildAt(1).getHeight());
			assertTrue(top(list.getChildAt(0)) < screen.get().getWindow().getDecorView().getHeight());
			// the statement switches Cycle -> Monthly -> Cycle by taps
			RadioButton cycle = (RadioButton) screen.get().findViewById(R.id.statement_type_billing_cycle);
			RadioButton monthly = (RadioButton) screen.get().findViewById(R.id.statement_type_monthly);
			for (RadioButton choice : new RadioButton[] { cycle, monthly, cycle }) {
				ProgramStart.tap(choice);
				ProgramStart.settle(1000);
				assertTrue(choice.getText() + " chosen", choice.isChecked());
			}
		} finally {
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void periodWithNoTransactionsSaysSo() throws Exception {
		ActivityController<AccountTransactionsActivity> screen = statement("bank", false);
		try {
			ProgramStart.settle(3000);
			List<String> shown = texts(screen.get().getWindow().getDecorView(), new ArrayList<String>());
			assertTrue(shown.toString(), shown.contains("No transactions in this period"));
		} finally {
			screen.pause().stop().destroy();
		}
	}

	/** The statement of the build bank's account of the given type with a reported balance of 45,678.90 today, as the accounts screen opens it. */
	private static ActivityController<AccountTransactionsActivity> statement(String type, boolean withTransactions) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectionSource cs = ((DataHelper) BraneVexHelperManager.getHelper(context,
				BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
		UserAccount account = new UserAccount();
		account.setId("HDFC-x1234");
		account.setType(type);
		account.setBankName("HDFC Bank");
		account.setName("HDFC Bank");
		// an account of the build's own bank: the bank build hides the others
		account.setBankId(AppConfig.clientId);
		account.setUserId("u1");
		account.setHide(false);
		account.setHideAccountTxns(false);
		account.setCurrentBalance(45678.9);
		account.setDateCurrentUpdated(new Date());
		DaoFactory.getUserAccountDao(cs).createOrUpdate(account);
		UserTransactionDao dao = DaoFactory.getUserTransactionDao(cs);
		dao.deleteBuilder().delete();
		Date now = new Date();
		if (withTransactions) {
			dao.create(txn("debit-transaction", "expense", 1250.5, now));
			dao.create(txn("credit-transaction", "income", 30000, now));
		}
		BraneVexHelperManager.releaseHelper();

		Intent intent = new Intent(context, AccountTransactionsActivity.class)
				.putExtra("viewType", "account").putExtra("filter", "HDFC-x1234");
		return Robolectric.buildActivity(AccountTransactionsActivity.class, intent).setup();
	}

	/** The view's top in its window. */
	static int top(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[1];
	}

	private static void check(AccountTransactionsActivity activity) throws Exception {
		ProgramStart.settle(3000);
		List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("HDFC Bank"));
		assertTrue(shown.toString(), shown.contains("A/c - xxxxx1234"));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("\u20B930,000.00", "\u20B91,250.50")));

		ListView list = (ListView) activity.findViewById(R.id.transactionList);
		// on the host's window the rows have the room and show; a bank account has no statement cycle to choose
		assertTrue(list.getChildCount() > 0 && list.getChildAt(0).isShown() && list.getChildAt(0).getHeight() > 0);
		assertFalse(activity.findViewById(R.id.statement_type_billing_cycle).isShown());
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()));
		}
		assertEquals(2, rows.size());
		for (List<String> row : rows) {
			assertTrue(row.toString(), row.contains("HDFC Bank") && row.contains("Big Bazaar"));
		}
		assertTrue(rows.toString(), rows.get(0).contains("\u20B91,250.50") && rows.get(1).contains("\u20B930,000.00")
				|| rows.get(1).contains("\u20B91,250.50") && rows.get(0).contains("\u20B930,000.00"));
	}
}
