package com.branevex.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.SummaryActivity;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.CategoryFragment;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		} while (System.currentTimeMillis() < end);
	}

	private static void tap(BarGraph graph, float x, float y) {
		long now = SystemClock.uptimeMillis();
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The bill history shows a biller's last bills as six bars, newest at the right; tapping the
	 * bar of an older bill makes the screen show that bill's amount.
	 */
	@Test
	public void tappedBarOfBillHistorySelectsItsBill() throws Exception {
		DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader);
		ConnectionSource cs = helper.getConnectionSource();
		UserBiller biller = new UserBiller();
		biller.setUserId("user@example.com");
		biller.setBillerId("power_co");
		biller.setBillerName("Power Co");
		biller.setBillCycle("Monthly");
		biller.setBillerTypeId(6);
		DaoFactory.getUserBillerDao(cs).create(biller);
		BillerType electricity = new BillerType();
		electricity.setId(6);
		electricity.setName("Electricity");
		DaoFactory.getBillerTypeDao(cs).create(electricity);
		long now = System.currentTimeMillis();
		// the newest bill was paid by a payment from the bank
		UserTransaction payment = new UserTransaction();
		payment.setMsgType("debit-transaction");
		payment.setAmount(1500);
		payment.setMerchantName("Power Co");
		payment.setDate(new Date(now - 2 * DAY));
		payment.setTxnDate(new Date(now - 2 * DAY));
		DaoFactory.getUserTransactionDao(cs).create(payment);
		double[] amounts = { 1500, 900, 1200 }; // newest first
		for (int i = 0; i < amounts.length; i++) {
			UserBill bill = new UserBill();
			bill.setUserId("user@example.com");
			bill.setUserBillerId(biller.getId());
			bill.setBillAccountId("1234");
			bill.setTotalAmount(amounts[i]);
			bill.setDueDate(new Date(now - i * 30 * DAY));
			bill.setStatus(0);
			bill.setOffTransactionId(i == 0 ? payment.getId() : 0);
			DaoFactory.getUserBillDao(cs).create(bill);
		}
		BraneVexHelperManager.releaseHelper();
		DataCache.getInstance(RuntimeEnvironment.getApplication(), true);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserBillsHistoryActivity.class)
				.putExtra("user_biller_id", biller.getId());
		UserBillsHistoryActivity activity = Robolectric.buildActivity(UserBillsHistoryActivity.class, intent).setup().get();
		settle(1500);

		BarGraph graph = (BarGraph) activity.findViewById(R.id.barchart);
		assertNotNull(graph);
		TextView amount = (TextView) activity.findViewById(R.id.item_amount);
		assertEquals("1,500", amount.getText().toString().replaceAll("[^0-9,]", ""));
		// a paid bill offers no "Pay Now"
		assertFalse(activity.findViewById(R.id.bill_pay_text).isShown());

		// lay the graph out and draw it as the screen would
		graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 600, 300);
		graph.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));

		// six equal columns: the 4th from the left (index 3) is the oldest of the three bills
		tap(graph, 600f * 3.5f / 6, 250f);
		assertEquals("1,200", amount.getText().toString().replaceAll("[^0-9,]", ""));
		// a column with no bill behind it changes nothing
		tap(graph, 600f * 0.5f / 6, 250f);
		assertEquals("1,200", amount.getText().toString().replaceAll("[^0-9,]", ""));
		tap(graph, 600f * 4.5f / 6, 250f);
		assertEquals("900", amount.getText().toString().replaceAll("[^0-9,]", ""));

		// the newest bill lists its payment; the payment's Unlink, confirmed, leaves the bill
		// open again, with Mark paid offered
		tap(graph, 600f * 5.5f / 6, 250f);
		settle(300);
		ViewGroup payments = (ViewGroup) activity.findViewById(R.id.paymentTxnContainer);
		assertEquals(1, payments.getChildCount());
		ProgramStart.tap(payments.getChildAt(0));
		ProgramStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		settle(1000);
		assertEquals(0, payments.getChildCount());
		ProgramStart.tap(activity.findViewById(R.id.btn_action_mark_paid));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("mark-as-paid-dialog"));
	}

	/**
	 * The summary's budget ring: with 2500 spent of a 10000 budget, the upper half of the ring
	 * is split 3 : 1 between what is left (from nine o'clock) and what was spent, and the lower
	 * half stays empty.
	 */
	@Test
	public void budgetRingIsSplitInProportionToSpendAndBudget() throws Exception {
		budgetAndSpend();

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putBoolean("view_summary", true);
		args.putBoolean("from_summary_activity", true);
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle(1500);
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(2000));

		PieGraph pie = (PieGraph) fragment.getView().findViewById(R.id.budget_piegraph);
		int size = 400;
		pie.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		pie.layout(0, 0, size, size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		pie.draw(new Canvas(bitmap));

		int left = activity.getResources().getColor(R.color.credit_color);
		int spent = activity.getResources().getColor(R.color.budget_spent);
		// the middle of the ring: outer radius 200, thickness 60
		assertEquals(left, ringPixel(bitmap, 190));  // 10 past nine o'clock
		assertEquals(left, ringPixel(bitmap, 310));  // just before the 3 : 1 border at 315
		assertEquals(spent, ringPixel(bitmap, 320));
		assertEquals(spent, ringPixel(bitmap, 355));
		assertEquals(Color.TRANSPARENT, ringPixel(bitmap, 90)); // six o'clock
	}

	/**
	 * The summary, with a budget set and a spend, lays out its bar graph and its budget ring each
	 * with a height: sized to their content, graphs take 200dp.
	 */
	@Test
	public void summaryGivesItsBarGraphAndBudgetRingAHeight() throws Exception {
		budgetAndSpend();

		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		try {
			settle(1500);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(2000));

			View category = summary.findViewById(R.id.category_fragment_container);
			int height = Math.round(200 * summary.getResources().getDisplayMetrics().density);
			assertEquals(height, category.findViewById(R.id.barchart).getHeight());
			assertEquals(height, category.findViewById(R.id.budget_piegraph).getHeight());
		} finally {
			// the spend stays out of the other tests' database
			((DataHelper) BraneVexHelperManager.getHelper(summary, BraneVexHelperManager.defaultOpenHelperLoader)).clearDatabase();
		}
	}

	/** A budget of 10000 and a spend of 2500 today, under the "Unknown" category that every spend without its own counts under. */
	private static void budgetAndSpend() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("pref_key_set_budget", 10000).commit();
		DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader);
		DaoFactory.getCategoryDao(helper.getConnectionSource()).create(Category.getDefaultCategory());
		UserTransaction spend = new UserTransaction();
		spend.setMsgType("debit-transaction");
		spend.setMsgSubType("expense");
		spend.setAmount(2500);
		spend.setDate(new Date());
		spend.setTxnDate(new Date());
		DaoFactory.getUserTransactionDao(helper.getConnectionSource()).create(spend);
		BraneVexHelperManager.releaseHelper();
		DataCache.getInstance(RuntimeEnvironment.getApplication(), true);
	}

	/** The colour in the middle of the ring at the given angle (clockwise from three o'clock). */
	private static int ringPixel(Bitmap bitmap, double degrees) {
		double r = 200 - 30;
		double a = Math.toRadians(degrees);
		return bitmap.getPixel((int) Math.round(200 + r * Math.cos(a)), (int) Math.round(200 + r * Math.sin(a)));
	}
}
