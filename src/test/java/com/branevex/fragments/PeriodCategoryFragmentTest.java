package com.branevex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PeriodCategoryFragmentTest {

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		} while (System.currentTimeMillis() < end);
	}

	@After
	public void clearDatabase() {
		((DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader)).clearDatabase();
		BraneVexHelperManager.releaseHelper();
	}

	/** A spend whose category is not in the category cache still counts in the summary's total and top categories. */
	@Test
	public void spendOfACategoryMissingFromTheCacheCountsInTheSummary() throws Exception {
		DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader);
		UserTransaction spend = new UserTransaction();
		spend.setMsgType("debit-transaction");
		spend.setMsgSubType("expense");
		spend.setAmount(2500);
		spend.setCategoryId("a-category-since-removed");
		spend.setDate(new Date());
		spend.setTxnDate(new Date());
		DaoFactory.getUserTransactionDao(helper.getConnectionSource()).create(spend);
		BraneVexHelperManager.releaseHelper();
		DataCache.getInstance(RuntimeEnvironment.getApplication(), true);

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putBoolean("view_summary", true);
		args.putBoolean("from_summary_activity", true);
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle(1500);
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(2000));

		TextView total = (TextView) fragment.getView().findViewById(R.id.totalSpend);
		assertEquals(Utils.getCurrencyFormatNoDecimals().format(2500), total.getText().toString());
		assertTrue(((ViewGroup) fragment.getView().findViewById(R.id.category_icon_container)).getChildCount() > 0);
	}
}
