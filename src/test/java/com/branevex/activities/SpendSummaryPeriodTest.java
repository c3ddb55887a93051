package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.d.a_2;
import com.github.mikephil.charting.d.o;
import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The spend summary as the user opens it on the weekly or monthly choice: the period it picks
 * holds the latest expense (for the month, up to last month), and its trend totals and counts the
 * expenses of each period.
 */
@RunWith(RobolectricTestRunner.class)
public class SpendSummaryPeriodTest {

	@Before
	public void closeHelpersLeftOpen() {
		// a helper an earlier test left open would still point at that test's database
		for (int i = 0; i < 100; i++) {
			BraneVexHelperManager.releaseHelper();
		}
	}

	private static Date daysAgo(int days, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static void expense(UserTransactionDao dao, double amount, Date date) throws Exception {
		UserTransaction t = new UserTransaction();
		t.setMsgType("debit-transaction");
		t.setMsgSubType("expense");
		t.setAmount(amount);
		t.setDate(date);
		t.setTxnDate(date);
		dao.create(t);
	}

	private static UserTransactionDao openDao() throws Exception {
		DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader);
		UserTransactionDao dao = DaoFactory.getUserTransactionDao(helper.getConnectionSource());
		// start from an empty table
		dao.deleteBuilder().delete();
		// the spends, without a category of their own, count under "Unknown"
		DaoFactory.getCategoryDao(helper.getConnectionSource()).create(Category.getDefaultCategory());
		DataCache.getInstance(RuntimeEnvironment.getApplication(), true);
		return dao;
	}

	/** The summary on a choice, opened as the drawer's "Spend Summary" does, once its fragments have loaded. */
	private static ActivityController<SpendSummaryActivity> summary(int summaryPosition) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Utils.putInt(context, SpendSummaryActivity.GET_LAST_VIEWED_SUMMARY, summaryPosition);
		ActivityController<SpendSummaryActivity> screen = Robolectric.buildActivity(SpendSummaryActivity.class,
				new Intent(context, SpendSummaryActivity.class).putExtra("period_type", "month").putExtra("source", "Summary")).setup();
		ProgramStart.settle(3000);
		return screen;
	}

	private List<String> trendLabels = new ArrayList<String>();
	private List<Float> trendValues = new ArrayList<Float>();

	/**
	 * Opens the summary on a choice as the drawer's "Spend Summary" does; keeps the trend bars. With
	 * tapFirstBar, the user then taps the trend's first bar. Returns the texts the screen then shows.
	 */
	private List<String> open(int summaryPosition, boolean tapFirstBar) throws Exception {
		ActivityController<SpendSummaryActivity> screen = summary(summaryPosition);
		try {
			View trend = screen.get().findViewById(R.id.trend_fragment_container);
			// the bar data the trend handed to the chart
			Field data = BarChart.class.getDeclaredField("data");
			data.setAccessible(true);
			a_2 bars = (a_2) data.get(trend.findViewById(R.id.barchart));
			trendLabels.addAll(bars.getXValues());
			for (o bar : bars.getDataSet().getEntries()) {
				trendValues.add(bar.b());
			}
			if (tapFirstBar) {
				// the chart, sized to its content, has a height
				View chart = trend.findViewById(R.id.barchart);
				assertTrue(chart.getHeight() > 0);
				chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, chart.getHeight() - 30, 0));
				chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, chart.getHeight() - 30, 0));
				ShadowLooper.idleMainLooper();
			}
			// the selected period's total shows in the category card below the trend
			ProgramStart.settle(1000);
			return AccountStatementRowsTest.texts(screen.get().getWindow().getDecorView(), new ArrayList<String>());
		} finally {
			// closing the screen releases the database helper its fragments hold
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void monthlyTrendBarsAndCardHoldEachMonthsExpensesUpToLastMonth() throws Exception {
		UserTransactionDao dao = openDao();
		// the first and last day of last month, the month before, and today (never the default month)
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 5);
		Date firstOfLastMonth = c.getTime();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		c.set(Calendar.HOUR_OF_DAY, 23);
		Date lastOfLastMonth = c.getTime();
		c.add(Calendar.MONTH, -1);
		Date monthBefore = c.getTime();
		expense(dao, 400, firstOfLastMonth);
		expense(dao, 250, lastOfLastMonth);
		expense(dao, 1000, monthBefore);
		expense(dao, 70, new Date());
		BraneVexHelperManager.releaseHelper();

		List<String> trend = open(2, false);
		SimpleDateFormat my = new SimpleDateFormat("MMM yy");
		assertEquals(Arrays.asList(my.format(monthBefore), my.format(firstOfLastMonth), "", "", "", ""), trendLabels);
		assertEquals(Arrays.asList(1000f, 650f, 0f, 0f, 0f, 0f), trendValues);
		assertTrue(trend.toString(), trend.contains(new SimpleDateFormat("MMM yyyy").format(firstOfLastMonth)));
		assertTrue(trend.toString(), trend.contains("\u20B9650"));
	}

	/** Jobs 18, 79 and 80: the trend's bars show, and a tap on a bar selects its month. */
	@Test
	public void tappingATrendBarSelectsItsMonth() throws Exception {
		UserTransactionDao dao = openDao();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		expense(dao, 650, c.getTime());
		c.add(Calendar.MONTH, -1);
		expense(dao, 1000, c.getTime());
		BraneVexHelperManager.releaseHelper();

		List<String> trend = open(2, true);
		// the month before last, not last month that the summary opens on
		assertTrue(trend.toString(), trend.contains(new SimpleDateFormat("MMM yyyy").format(c.getTime())));
	}

	/** Jobs 37 and 40: the summary's spend total and cash card open their lists, which say when the period has no transactions. */
	@Test
	public void spendAndCashListsOfAnEmptyPeriodSaySo() throws Exception {
		openDao();
		BraneVexHelperManager.releaseHelper();
		ActivityController<SpendSummaryActivity> summary = summary(2);
		try {
			// with no budget and no spend: no blank budget lines (days left, safe to spend), no top spend areas card
			for (int id : new int[] { R.id.txv_days_left, R.id.txv_safe_to_Spend, R.id.all_spend_areas_btn }) {
				assertFalse(summary.get().findViewById(id).isShown());
			}
			for (int id : new int[] { R.id.spend_container, R.id.cash_wdl_container }) {
				ProgramStart.tap(summary.get().findViewById(id));
				Intent next = ((ShadowActivity) Shadow.extract(summary.get())).getNextStartedActivity();
				ActivityController<? extends Activity> list = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				try {
					ProgramStart.settle(3000);
					List<String> shown = AccountStatementRowsTest.texts(list.get().getWindow().getDecorView(), new ArrayList<String>());
					assertTrue(shown.toString(), shown.contains("No transactions in this period"));
				} finally {
					list.pause().stop().destroy();
				}
			}
		} finally {
			summary.pause().stop().destroy();
		}
	}

	/** Job 79: the summary shows no pie boxes; its "All spend areas" header opens the pie screen, whose pies show. */
	@Test
	public void allSpendAreasOpensThePieScreenWithItsPies() throws Exception {
		UserTransactionDao dao = openDao();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		expense(dao, 650, c.getTime());
		BraneVexHelperManager.releaseHelper();
		ActivityController<SpendSummaryActivity> summary = summary(2);
		ActivityController<CategoryActivity> pies = null;
		try {
			assertFalse(summary.get().findViewById(R.id.piegraph).isShown() || summary.get().findViewById(R.id.piegraph_big).isShown());
			View header = summary.get().findViewById(R.id.top_category_header);
			assertTrue(header.isShown() && header.getHeight() > 0);
			assertEquals(Arrays.asList("All spend areas"), AccountStatementRowsTest.texts(header, new ArrayList<String>()));
			ProgramStart.tap(header);
			Intent next = ((ShadowActivity) Shadow.extract(summary.get())).getNextStartedActivity();
			pies = Robolectric.buildActivity(CategoryActivity.class, next).setup();
			ProgramStart.settle(3000);
			// the pies come first: no empty bar graph or budget ring above them
			assertFalse(pies.get().findViewById(R.id.barchart).isShown() || pies.get().findViewById(R.id.budget_piegraph).isShown());
			for (int id : new int[] { R.id.piegraph, R.id.piegraph_big }) {
				View pie = pies.get().findViewById(id);
				assertTrue(pie.isShown() && pie.getHeight() > 0);
			}
			assertTrue(AccountStatementRowsTest.top(pies.get().findViewById(R.id.piegraph)) < pies.get().getWindow().getDecorView().getHeight());
		} finally {
			if (pies != null) {
				pies.pause().stop().destroy();
			}
			summary.pause().stop().destroy();
		}
	}

	/** Job 40: the cash list labels its balance lines, and its first row shows in full on the window. */
	@Test
	public void cashListLabelsItsHeaderAndShowsItsFirstRowInFull() throws Exception {
		UserTransactionDao dao = openDao();
		UserTransaction cash = new UserTransaction();
		cash.setMsgType("debit-transaction");
		cash.setTxnType("cash-withdrawal");
		cash.setAmount(2000);
		cash.setDate(new Date());
		cash.setTxnDate(new Date());
		dao.create(cash);
		BraneVexHelperManager.releaseHelper();
		ActivityController<CashTransactionsActivity> list = Robolectric.buildActivity(CashTransactionsActivity.class).setup();
		try {
			ProgramStart.settle(3000);
			for (int id : new int[] { R.id.txn_title, R.id.balance_label, R.id.balance_date_label, R.id.top_msg }) {
				TextView line = (TextView) list.get().findViewById(id);
				assertTrue(line.getResources().getResourceEntryName(id), !line.isShown() || line.getText().length() > 0);
			}
			View row = ((ListView) list.get().findViewById(R.id.transactionList)).getChildAt(0);
			row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
			ShadowLooper.idleMainLooper();
			Rect shown = new Rect();
			assertTrue(row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
		} finally {
			list.pause().stop().destroy();
		}
	}

	/** Jobs 23, 34, 38, 39: on the summary a tap on each card, row and title opens what its listener opens. */
	@Test
	public void summaryCardsAndRowsOpenTheirScreensOnATap() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_income", true).commit();
		UserTransactionDao dao = openDao();
		expense(dao, 650, new Date());
		UserBiller biller = new UserBiller();
		biller.setUserId("user@example.com");
		biller.setBillerId("power_co");
		biller.setBillerName("Power Co");
		biller.setBillCycle("Monthly");
		DaoFactory.getUserBillerDao(dao.getConnectionSource()).create(biller);
		UserBill bill = new UserBill();
		bill.setUserId("user@example.com");
		bill.setUserBillerId(biller.getId());
		bill.setBillAccountId("1234");
		bill.setTotalAmount(900);
		bill.setDueDate(new Date());
		bill.setStatus(1);
		DaoFactory.getUserBillDao(dao.getConnectionSource()).create(bill);
		BraneVexHelperManager.releaseHelper();
		ActivityController<SummaryActivity> summary = Robolectric.buildActivity(SummaryActivity.class).setup();
		try {
			ProgramStart.settle(3000);
			Object[][] taps = { { R.id.net_balance_container, AllAccountDetailsActivity.class }, { R.id.income_container, IncomeTransactionActivity.class },
					{ R.id.category_item_container, CategoryTransactionsActivity.class }, { R.id.txn_container, EditNeoTransactionActivity.class },
					{ R.id.bills_title_container, UserBillDetailsActivity.class }, { R.id.spend_breakdown_btn, ExpenseTransactionActivity.class } };
			for (Object[] tap : taps) {
				ProgramStart.tap(summary.get().findViewById((Integer) tap[0]));
				Intent next = ((ShadowActivity) Shadow.extract(summary.get())).getNextStartedActivity();
				assertEquals(((Class<?>) tap[1]).getName(), next == null ? null : next.getComponent().getClassName());
			}
		} finally {
			summary.pause().stop().destroy();
			// the bill and category stay out of the other tests' database
			((DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader)).clearDatabase();
		}
	}

	@Test
	public void weeklySummaryTotalsTheMondayToSundayWeekOfTheLatestExpense() throws Exception {
		UserTransactionDao dao = openDao();
		// a Sunday at least a week back, and the Monday before it
		Calendar sunday = Calendar.getInstance();
		sunday.setTime(daysAgo(7, 12));
		while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			sunday.add(Calendar.DAY_OF_MONTH, -1);
		}
		Date sun = sunday.getTime();
		Calendar c = Calendar.getInstance();
		c.setTime(sun);
		c.add(Calendar.DAY_OF_MONTH, -6);
		Date mon = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, -1);
		Date sundayBefore = c.getTime();
		expense(dao, 300, sun);
		expense(dao, 200, mon);
		expense(dao, 1000, sundayBefore);
		BraneVexHelperManager.releaseHelper();

		List<String> trend = open(1, false);
		SimpleDateFormat dm = new SimpleDateFormat("dd MMM");
		SimpleDateFormat dmy = new SimpleDateFormat("dd MMM yyyy");
		assertTrue(trend.toString(), trend.contains(dm.format(mon) + " - " + dmy.format(sun)));
		assertTrue(trend.toString(), trend.contains("\u20B9500"));
	}
}
