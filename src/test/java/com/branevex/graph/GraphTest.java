package com.branevex.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.whizlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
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
		DaoFactory.getUserBillerDao(cs).create(biller);
		long now = System.currentTimeMillis();
		double[] amounts = { 1500, 900, 1200 }; // newest first
		for (int i = 0; i < amounts.length; i++) {
			UserBill bill = new UserBill();
			bill.setUserId("user@example.com");
			bill.setUserBillerId(biller.getId());
			bill.setBillAccountId("1234");
			bill.setTotalAmount(amounts[i]);
			bill.setDueDate(new Date(now - i * 30 * DAY));
			bill.setStatus(0);
			DaoFactory.getUserBillDao(cs).create(bill);
		}
		BraneVexHelperManager.releaseHelper();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserBillsHistoryActivity.class)
				.putExtra("user_biller_id", biller.getId());
		UserBillsHistoryActivity activity = Robolectric.buildActivity(UserBillsHistoryActivity.class, intent).setup().get();
		settle(1500);

		BarGraph graph = (BarGraph) activity.findViewById(R.id.barchart);
		assertNotNull(graph);
		TextView amount = (TextView) activity.findViewById(R.id.item_amount);
		assertEquals("1,500", amount.getText().toString().replaceAll("[^0-9,]", ""));

		// lay the graph out and draw it as the screen would
		graph.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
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
	}
}
