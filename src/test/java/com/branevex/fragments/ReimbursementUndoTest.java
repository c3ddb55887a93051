package com.branevex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevex.activities.ReimbursementsActivity;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.UserTransaction;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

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
 * On the reimbursements screen, swiping a spend marks it reimbursed with an undo snackbar; undo
 * brings it back and, once the snackbar goes, the spend is still unreimbursed in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class ReimbursementUndoTest {

	@Before
	public void releaseHelpersLeftByEarlierTests() {
		for (int i = 0; i < 1000; i++) {
			BraneVexHelperManager.releaseHelper();
		}
		// earlier tests leave the view filter loaded with their hidden accounts
		com.branevex.filter.UserViewFilter.invalidate();
		com.branevex.filter.UserViewFilter.load(RuntimeEnvironment.getApplication());
	}

	@Test
	public void undoFromTheSnackbarLeavesTheSpendUnreimbursed() throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		ConnectionSource cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
		Date date = new Date(System.currentTimeMillis() - 86400000L);
		UserTransaction lunch = spend(120, date);
		UserTransaction taxi = spend(80, date);
		DaoFactory.getUserTransactionDao(cs).create(lunch);
		DaoFactory.getUserTransactionDao(cs).create(taxi);

		ReimbursementsActivity activity = Robolectric.buildActivity(ReimbursementsActivity.class).setup().get();
		settle(2000);
		ReimbursementTransactionFragment fragment = (ReimbursementTransactionFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.data_layout);
		assertEquals(2, fragment.displayedTransactions.size());
		assertEquals(200.0, fragment.totalAmount, 0.001);

		fragment.headerAdapter.onItemSwiped(1);
		settle(200);
		UserTransaction swiped = fragment.selectedTransaction;
		assertEquals(1, fragment.displayedTransactions.size());
		View undo = find(fragment.undoSnackbar.getView(), activity.getString(R.string.undo));
		assertNotNull(undo);
		undo.performClick();
		settle(3000);

		assertEquals(2, fragment.displayedTransactions.size());
		assertTrue(fragment.displayedTransactions.contains(swiped));
		assertEquals(200.0, fragment.totalAmount, 0.001);
		assertFalse(DaoFactory.getUserTransactionDao(cs).queryForId(swiped.getId()).isReimbursed());
		assertEquals(2, DaoFactory.getUserTransactionDao(cs, true).getReimbursableSpendList(null, null).size());
	}

	/** With no reimbursable spend, the list says so and what would show there. */
	@Test
	public void emptyListSaysWhatShowsThere() throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		ConnectionSource cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
		DaoFactory.getUserTransactionDao(cs).deleteBuilder().delete();

		ReimbursementsActivity activity = Robolectric.buildActivity(ReimbursementsActivity.class).setup().get();
		settle(2000);
		View list = activity.getSupportFragmentManager().findFragmentById(R.id.data_layout).getView();
		TextView main = (TextView) list.findViewById(R.id.reimbursement_main_text);
		TextView sub = (TextView) list.findViewById(R.id.reimbursement_sub_text);
		assertTrue(main.isShown() && sub.isShown());
		assertEquals("Nothing to be reimbursed", main.getText().toString());
		assertEquals("Transactions marked reimbursable will show here.", sub.getText().toString());
	}

	private static UserTransaction spend(double amount, Date date) {
		UserTransaction t = new UserTransaction();
		t.setMsgType("debit-transaction");
		t.setMsgSubType("reimbursement");
		t.setReimbursable(true);
		t.setAmount(amount);
		t.setDate(date);
		t.setTxnDate(date);
		return t;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(50);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		} while (System.currentTimeMillis() < end);
	}
}
