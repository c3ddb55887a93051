package com.branevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevex.db.model.MsgTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Periods as the summary fragments use them: BaseFragment ends a period with getEndDate(type,
 * begDate), TrendFragment groups rows by getPeriodStart, and the reimbursement lists key their
 * months with "MMM yyyy" and look them up through formatPeriod/getPeriodKey("month", ...).
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodUtilsTest {

	private static Date date(int year, int month, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, 30);
		return cal.getTime();
	}

	@Test
	public void monthKeyMatchesTheReimbursementListKeys() {
		Date txnDate = date(2016, Calendar.MARCH, 17, 10);
		String listKey = new SimpleDateFormat("MMM yyyy").format(txnDate);
		PeriodUtils periods = PeriodUtils.getInstance();
		assertEquals(listKey, periods.formatPeriod("month", DateUtils.startOfMonth(txnDate), null));
		assertEquals(listKey, periods.getPeriodKey("month", DateUtils.startOfMonth(txnDate), null));
	}

	@Test
	public void weekRunsFromMondayToSundayAndHoldsTheDate() {
		Date wednesday = date(2016, Calendar.MARCH, 16, 10);
		Date beg = PeriodUtils.getPeriodStart("week", wednesday);
		Date end = PeriodUtils.getEndDate("week", beg);
		assertEquals(DateUtils.startOfDay(date(2016, Calendar.MARCH, 14, 0)), beg);
		assertTrue(!wednesday.before(beg) && !wednesday.after(end));
		assertEquals(DateUtils.endOfDay(date(2016, Calendar.MARCH, 20, 0)), end);
	}

	@Test
	public void aDateInTheTemplatesAlternateFormatIsParsedWithIt() {
		MsgTemplate template = new MsgTemplate();
		template.setAlternateDateFormat("dd-MMM-yyyy");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Date parsed = DateUtils.parseTransactionDate(template, "05-Jan-" + year, "dd/MM/yy", null, 30);
		assertEquals(DateUtils.endOfDay(date(year, Calendar.JANUARY, 5, 0)), parsed);
	}

	@Test
	public void fixedDateIsTheDateAskedFor() {
		Calendar asked = Calendar.getInstance();
		asked.clear();
		asked.set(2020, Calendar.JANUARY, 15);
		assertEquals(asked.getTime(), DateUtils.buildFixedDate(2020, Calendar.JANUARY, 15));
	}
}
