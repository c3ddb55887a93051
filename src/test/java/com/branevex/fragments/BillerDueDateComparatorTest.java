package com.branevex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.SparseArray;

import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillerDueDateComparatorTest {

	@Test
	public void billerWithABillDueBeforeTheCutoffComesFirst() {
		UserBillDetailsFragment fragment = new UserBillDetailsFragment();
		Date cutoff = new Date(1457000000000L);
		UserBiller later = biller(1, new Date(cutoff.getTime() + 5 * 86400000L), fragment.billsByBillerId);
		UserBiller noBills = biller(2, null, fragment.billsByBillerId);
		UserBiller due = biller(3, new Date(cutoff.getTime() - 2 * 86400000L), fragment.billsByBillerId);

		List<UserBiller> billers = new ArrayList<UserBiller>(Arrays.asList(later, noBills, due));
		Collections.sort(billers, new BillerDueDateComparator(fragment, cutoff));

		assertEquals(3, billers.get(0).getId());
	}

	@Test
	public void aWeeklyBillerFindsTheCycleOfAPaymentMadeToday() throws Exception {
		final UserBiller weekly = new UserBiller();
		weekly.setBillCycle(UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName());
		weekly.setDueDay(2);
		// as LinkUserBillerTask asks when a payment is linked to the biller, on a thread of its own
		FutureTask<Date> start = new FutureTask<Date>(new Callable<Date>() {
			@Override
			public Date call() {
				return weekly.getBillingCycleStartDate(new Date());
			}
		});
		Thread task = new Thread(start);
		task.setDaemon(true);
		task.start();

		assertNotNull(start.get(10, TimeUnit.SECONDS));
	}

	private static UserBiller biller(int id, Date dueDate, SparseArray<List<UserBill>> billsByBillerId) {
		UserBiller biller = new UserBiller();
		biller.setId(id);
		if (dueDate != null) {
			UserBill bill = new UserBill();
			bill.setDueDate(dueDate);
			billsByBillerId.put(id, new ArrayList<UserBill>(Collections.singletonList(bill)));
		}
		return biller;
	}
}
