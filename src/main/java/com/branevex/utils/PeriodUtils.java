package com.branevex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Begin/end dates and display strings of the summary periods: "day", "week" (Monday to
 * Sunday, as the spend summary's weeks run), "month", "quarter" and "year", in the default time zone. Any other type is taken as
 * "month".
 */
public final class PeriodUtils {

	private static final String DEFAULT_PERIOD_TYPE = "month";

	private static PeriodUtils instance = null;

	public static synchronized PeriodUtils getInstance() {
		if (instance == null) {
			instance = new PeriodUtils();
		}
		return instance;
	}

	private PeriodUtils() {
	}

	public static String getDefaultPeriod() {
		return DEFAULT_PERIOD_TYPE;
	}

	/**
	 * Begin and end of the default period that holds now.
	 */
	public static Date[] GetBegEndForTypeName() {
		Date beg = startOfPeriod(DEFAULT_PERIOD_TYPE, new Date());
		return new Date[] { beg, endOfPeriod(DEFAULT_PERIOD_TYPE, beg) };
	}

	public String getDefaultPeriodType() {
		return DEFAULT_PERIOD_TYPE;
	}

	public Date getDefaultBegDate() {
		return startOfPeriod(DEFAULT_PERIOD_TYPE, new Date());
	}

	public String getPeriodLabel() {
		return DEFAULT_PERIOD_TYPE.toUpperCase();
	}

	/**
	 * Start of the period of the given type that holds date (now when null).
	 */
	public static Date startOfPeriod(String periodType, Date date) {
		if ("day".equalsIgnoreCase(periodType)) {
			return DateUtils.startOfDay(date);
		} else if ("week".equalsIgnoreCase(periodType)) {
			return DateUtils.addDays(DateUtils.startOfWeek(DateUtils.addDays(date != null ? date : new Date(), -1)), 1);
		} else if ("quarter".equalsIgnoreCase(periodType)) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(DateUtils.startOfMonth(date));
			cal.add(Calendar.MONTH, -(cal.get(Calendar.MONTH) % 3));
			return cal.getTime();
		} else if ("year".equalsIgnoreCase(periodType)) {
			return DateUtils.startOfYear(date);
		}
		return DateUtils.startOfMonth(date);
	}

	/**
	 * Last millisecond of the period of the given type that holds date (now when null).
	 */
	public static Date endOfPeriod(String periodType, Date date) {
		if ("day".equalsIgnoreCase(periodType)) {
			return DateUtils.endOfDay(date);
		} else if ("week".equalsIgnoreCase(periodType)) {
			return DateUtils.endOfDay(DateUtils.addDays(startOfPeriod(periodType, date), 6));
		} else if ("quarter".equalsIgnoreCase(periodType)) {
			return DateUtils.endOfMonth(DateUtils.addMonths(startOfPeriod(periodType, date), 2));
		} else if ("year".equalsIgnoreCase(periodType)) {
			return DateUtils.endOfYear(date);
		}
		return DateUtils.endOfMonth(date);
	}

	public static Date getPeriodStart(String periodType, Date date) {
		return startOfPeriod(periodType, date);
	}

	public static Date getPeriodBeginDate(String periodType, Date date) {
		return startOfPeriod(periodType, date);
	}

	public static Date getPeriodEnd(String periodType, Date date) {
		return endOfPeriod(periodType, date);
	}

	public static Date getPeriodEndDate(String periodType, Date date) {
		return endOfPeriod(periodType, date);
	}

	/**
	 * End of the period that begins at begDate.
	 */
	public static Date getEndDate(String periodType, Date begDate) {
		return endOfPeriod(periodType, begDate);
	}

	/**
	 * Title of a period: "05 Mar 2016" for a day, "07 Mar - 13 Mar 2016" for a week, "Mar 2016"
	 * for a month, "Jan - Mar 2016" for a quarter, "2016" for a year. A null end is worked out
	 * from the type.
	 */
	public String formatPeriod(String periodType, Date begDate, Date endDate) {
		if (endDate == null) {
			endDate = endOfPeriod(periodType, begDate);
		}
		if ("day".equalsIgnoreCase(periodType)) {
			return new SimpleDateFormat("dd MMM yyyy").format(begDate);
		} else if ("week".equalsIgnoreCase(periodType)) {
			return new SimpleDateFormat("dd MMM").format(begDate) + " - " + new SimpleDateFormat("dd MMM yyyy").format(endDate);
		} else if ("quarter".equalsIgnoreCase(periodType)) {
			return new SimpleDateFormat("MMM").format(begDate) + " - " + new SimpleDateFormat("MMM yyyy").format(endDate);
		} else if ("year".equalsIgnoreCase(periodType)) {
			return new SimpleDateFormat("yyyy").format(begDate);
		}
		return new SimpleDateFormat("MMM yyyy").format(begDate);
	}

	/**
	 * Key of the period that holds date, the same string as formatPeriod gives for it.
	 */
	public String getPeriodKey(String periodType, Date date, Date endDate) {
		return formatPeriod(periodType, startOfPeriod(periodType, date), endDate);
	}

	/**
	 * Short label of a period for a chart axis: "05 Mar" for a day or a week, "Mar" for a month
	 * ("Mar 16" with year), "Q1" for a quarter ("Q1 16" with year), "2016" for a year.
	 */
	public String formatPeriodLabel(String periodType, Date date, boolean withYear) {
		if ("day".equalsIgnoreCase(periodType) || "week".equalsIgnoreCase(periodType)) {
			return new SimpleDateFormat(withYear ? "dd MMM yy" : "dd MMM").format(date);
		} else if ("quarter".equalsIgnoreCase(periodType)) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return "Q" + (cal.get(Calendar.MONTH) / 3 + 1) + (withYear ? new SimpleDateFormat(" yy").format(date) : "");
		} else if ("year".equalsIgnoreCase(periodType)) {
			return new SimpleDateFormat("yyyy").format(date);
		}
		return new SimpleDateFormat(withYear ? "MMM yy" : "MMM").format(date);
	}
}
