package com.branevex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.SummaryActivity;
import com.branevex.config.AppConfig;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

/**
 * The dashboard's protect-balance dialog, opened from its prompt: what is chosen there decides
 * whether the dashboard shows the balance and income.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectBalanceDialogTest {

	private SummaryActivity activity;

	@Before
	public void openDashboard() throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_income", true).commit();
		// a spend, so that the dashboard shows its cards rather than its no-data screen
		UserTransaction spend = new UserTransaction();
		spend.setMsgType("debit-transaction");
		spend.setMsgSubType("expense");
		spend.setAmount(650);
		spend.setDate(new Date());
		spend.setTxnDate(spend.getDate());
		DaoFactory.getUserTransactionDao(((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource()).create(spend);
		BraneVexHelperManager.releaseHelper();
		activity = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		settle(2000);
	}

	@Test
	public void switchingBalanceAndIncomeOffHidesBothCards() throws Exception {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.balance_card).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.income_card).getVisibility());
		// the balance card says which amount is which
		ViewGroup card = (ViewGroup) activity.findViewById(R.id.net_balance_container);
		assertEquals("Balance", ((TextView) card.getChildAt(card.indexOfChild(activity.findViewById(R.id.net_balance_amount)) - 1)).getText().toString());
		assertEquals("Bank accounts", ((TextView) card.getChildAt(card.indexOfChild(activity.findViewById(R.id.bank_balance_amount)) - 1)).getText().toString());
		assertEquals("Credit cards", ((TextView) card.getChildAt(card.indexOfChild(activity.findViewById(R.id.cc_balance_amount)) - 1)).getText().toString());
		ProtectBalanceDialogFragment dialog = open();
		dialog.balanceSwitch.setChecked(false);
		dialog.incomeSwitch.setChecked(false);
		save(dialog);
		assertEquals(View.GONE, activity.findViewById(R.id.balance_card).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.income_card).getVisibility());
	}

	@Test
	public void protectingWithThePinMasksTheBalanceAndIncomeAmounts() throws Exception {
		ProtectBalanceDialogFragment dialog = open();
		dialog.securitySwitch.setChecked(true);
		save(dialog);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.balance_card).getVisibility());
		assertEquals(SummaryActivity.HIDDEN_AMOUNT_TEXT, ((TextView) activity.findViewById(R.id.net_balance_amount)).getText().toString());
		assertEquals(SummaryActivity.HIDDEN_AMOUNT_TEXT, ((TextView) activity.findViewById(R.id.total_income_amount)).getText().toString());
	}

	@Test
	public void theBalanceIsTheBankBalanceLessTheCardOutstanding() throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		UserAccount bank = new UserAccount();
		bank.setId("bank1");
		bank.setUserId("u1");
		bank.setType("bank");
		bank.setCurrentBalance(10000);
		UserAccount card = new UserAccount();
		card.setId("card1");
		card.setUserId("u1");
		card.setType("credit-card");
		card.setCurrentOutstanding(-3000);
		for (UserAccount account : new UserAccount[] { bank, card }) {
			// the app's own bank, so that the accounts are not hidden
			account.setBankId(AppConfig.clientId);
			DaoFactory.getUserAccountDao(((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource()).create(account);
			BraneVexHelperManager.releaseHelper();
		}
		activity.initializeDataAsync();
		settle(2000);
		assertEquals(Utils.getCurrencyFormatNoDecimals().format(7000), ((TextView) activity.findViewById(R.id.net_balance_amount)).getText().toString());
		assertEquals(Utils.getCurrencyFormatNoDecimals().format(10000), ((TextView) activity.findViewById(R.id.bank_balance_amount)).getText().toString());
	}

	private ProtectBalanceDialogFragment open() throws Exception {
		TextView prompt = (TextView) activity.findViewById(R.id.protect_bank_balance);
		assertEquals("Protect your balance and income with a PIN", prompt.getText().toString());
		ProgramStart.tap(prompt);
		settle(200);
		ProtectBalanceDialogFragment dialog = (ProtectBalanceDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("protect-balance-dialog");
		assertNotNull(dialog);
		return dialog;
	}

	private void save(ProtectBalanceDialogFragment dialog) throws Exception {
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(2000);
	}

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(50);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		} while (System.currentTimeMillis() < end);
	}
}
