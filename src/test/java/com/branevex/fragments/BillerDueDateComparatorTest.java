package com.branevex.fragments;

import static org.junit.Assert.assertEquals;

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
