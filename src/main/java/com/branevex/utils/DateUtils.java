/*
 * Static helpers for Date and Calendar work: snapping a date to the start or end of a day, week,
 * month, quarter or year; reading fields; adding offsets; and formatting with shared
 * SimpleDateFormat instances. The main path is parseTransactionDate, which reads a date out of
 * message text. It handles a few keywords, then picks a pattern with matchesDateFormat, either the
 * template's own pattern or one of its alternates. parseWithFormat then parses the text and fills
 * in any missing year from the receive date. Last, a missing time of day is set from the receive
 * time or to the end of the day.
 */
package com.branevex.utils;

import android.util.Log;

import com.branevex.db.model.MsgTemplate;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TreeSet;

public final class DateUtils {
	private static SimpleDateFormat[] parseFormats = null;
	
	/**
	 * These formatters use the default locale, so month abbreviations depend on the device
	 * language. Unlike formatDate, callers such as formatShortDate and formatMonthYear use them
	 * without locking.
	 */
	private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd MMM yy");
	private static final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyyy");
	private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat isoDateTimeFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	/**
	 * Pinned to Locale.US so day and month names keep their English forms whatever the device
	 * locale.
	 */
	private static final SimpleDateFormat rfc822Format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
	private static final SimpleDateFormat compactDateTimeFormat =  new SimpleDateFormat("yyyyMMddHHmm");
	
	public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM, yyyy");
	/**
	 * Its AM/PM markers are replaced in the static block below, so the output always ends in "AM"
	 * or "PM".
	 */
	public static final SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
	
	/**
	 * Lowercase three-letter English month abbreviations. isMonthName lowercases its input before
	 * the lookup, so "Mar" and "MAR" both match.
	 */
	private static TreeSet<String> monthNames = null;
	
	static {
		parseFormats = createParseFormats();
		
		monthNames = new TreeSet<String>();
		monthNames.add("jan");
		monthNames.add("feb");
		monthNames.add("mar");
		monthNames.add("apr");
		monthNames.add("may");
		monthNames.add("jun");
		monthNames.add("jul");
		monthNames.add("aug");
		monthNames.add("sep");
		monthNames.add("oct");
		monthNames.add("nov");
		monthNames.add("dec");
		
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		// Forces plain "AM"/"PM" in place of the locale's own markers, while day and month names
		// still follow the default locale.
		symbols.setAmPmStrings(new String[] { "AM", "PM" });
		displayDateTimeFormat.setDateFormatSymbols(symbols);
	}
	
	/**
	 * Each pattern gets the same two-digit-year window as parseWithFormat. With a start of 1 Feb
	 * 2001, "yy" input resolves into the 100 years from that day, so "24" becomes 2024.
	 */
	private static SimpleDateFormat[] createParseFormats() {
		SimpleDateFormat[] formatters = new SimpleDateFormat[]{
					new SimpleDateFormat("dd-MMM-yy"),
					new SimpleDateFormat("dd/MMM/yy"),
					new SimpleDateFormat("dd MMM yy"),
					new SimpleDateFormat("dd-MM-yy"),
					new SimpleDateFormat("dd/MM/yy"),
					new SimpleDateFormat("dd MM yy"),
					new SimpleDateFormat("dd-MM-yyyy"),
					new SimpleDateFormat("dd/MM/yyyy"),
					new SimpleDateFormat("dd MM yyyy") 
				};
		
		for (int i=0; i<formatters.length; i++) {
			SimpleDateFormat f = formatters[i];
			try {
				f.set2DigitYearStart(new GregorianCalendar(2001, Calendar.FEBRUARY, 1).getTime());
				// Lenient parsing rolls out-of-range fields over rather than failing: "32/01/24"
				// with "dd/MM/yy" becomes 1 Feb 2024.
				f.setLenient(true);
			} catch (Exception e) {
			}
		}
		
		return formatters;
	}
	
	/**
	 * A null date means now. Each time field is set to its maximum (23:59:59.999) in the default
	 * time zone, so the result is the last millisecond of that day.
	 */
	public static Date endOfDay(Date dt1) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1 == null ? new Date() : dt1);
		
		cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}
	
	public static Date endOfMonth(Date dt1) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1 == null ? new Date() : dt1);
		
		// getActualMaximum takes the month's real length, so February 2024 gives 29 and April
		// gives 30.
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		
		cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}
	
	public static Date endOfWeek(Date dt1) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1 == null ? new Date() : dt1);
		
		// DAY_OF_WEEK's maximum is 7 (Saturday in Calendar numbering). The move stays inside the
		// date's current week as Calendar resolves it.
		cal.set(Calendar.DAY_OF_WEEK, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
		
		cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}
	
	public static Date startOfDay(Date dt1) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1 == null ? new Date() : dt1);
		
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}
	
	public static Date startOfMonth(Date dt1) {
		Calendar cal = Calendar.getInstance();
		return resetToStartOfMonth(dt1, cal);
	}
	
	/**
	 * Mutates the Calendar it is given and returns its time at 00:00:00.000 on day 1. startOfMonth
	 * and startOfMonthAlt both pass a fresh instance.
	 */
	private static Date resetToStartOfMonth(Date dt1, Calendar cal) {
		cal.setTime(dt1 == null ? new Date() : dt1);
		
		cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
		
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}
	
	public static Date startOfWeek(Date dt1) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1 == null ? new Date() : dt1);
		
		// Moves to day number 1 (Sunday in Calendar numbering) within the date's current week,
		// then clears the time.
		cal.set(Calendar.DAY_OF_WEEK, cal.getActualMinimum(Calendar.DAY_OF_WEEK));
		
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}
	
    /**
     * Returns "" when either argument is null. It locks the formatter because a SimpleDateFormat
     * keeps internal state while it formats.
     */
    private static String formatDate(final Date date, final SimpleDateFormat formatter) {
		String result = "";
		if (date != null && formatter != null) {
			synchronized (formatter) {
				result = formatter.format(date);
			}
		}
		return result;
	}
    
    /**
     * Returns null when StringUtils.isEmpty reports the text empty or when no formatter is given.
     * Otherwise a ParseException from the formatter reaches the caller.
     */
    public static Date parseDate(final String dateString, final SimpleDateFormat formatter) throws ParseException {
		Date result = null;
		if (!StringUtils.isEmpty(dateString) && formatter != null) {
			result = formatter.parse(dateString);
		}
		return result;
	}

	public static String formatDisplayDate(Date date) {
		return formatDate(date, displayDateFormat);
	}
	
	public static String formatDottedDateTime(Date date) {
		// Builds a new formatter on each call, so it shares no state with other callers.
		return formatDate(date, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"));
	}
	
	public static int getYear(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}
	
	public static int getMonth(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar months are zero-based, so January gives 0, the same value returned for null.
		return cal.get(Calendar.MONTH);
	}

	public static int getHourOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public static int getDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	public static int getDayOfWeek(Date date) {
		if (date == null) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public static int getWeekOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.WEEK_OF_MONTH);
	}

	/**
	 * Compares exact instants down to the millisecond, not calendar days. It returns false if
	 * either date is null or both are equal.
	 */
	public static boolean isAfterDay(Date dt1, Date dt2) {
		boolean result = false;
		if (dt1 != null && dt2 != null) {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(dt1);
			cal2.setTime(dt2);
			result = cal1.after(cal2);
		}
		return result;
	}

	public static boolean isBeforeDay(Date dt1, Date dt2) {
		boolean result = false;
		if (dt1 != null && dt2 != null) {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal1.setTime(dt1);
			cal2.setTime(dt2);
			result = cal1.before(cal2);
		}
		return result;
	}
	
	/**
	 * month is zero-based. After clear(), the time is midnight in the default zone. Being
	 * non-lenient, an impossible date such as (2024, 1, 30) throws IllegalArgumentException when
	 * getTime computes it.
	 */
	public static Date buildFixedDate(int year, int month, int date) {
	    Calendar c = Calendar.getInstance();
	    c.clear();
	    c.setLenient(false);
	    c.set(year, month, date);
	    return c.getTime();
	}
	
	public static int daysBetween(Date dt1, Date dt2) {
		// The earlier instant is subtracted from the start of the later one's day, and the result
		// is truncated to whole days, so the order of arguments does not matter. Example: 1 Jan
		// 18:00 and 3 Jan 09:00 give 3 Jan 00:00 minus 1 Jan 18:00 = 30 h, which is 1.
		return dt1.getTime() < dt2.getTime() ? (int) ((startOfDay(dt2).getTime() - dt1.getTime())/(86400000l)) : (int) ((startOfDay(dt1).getTime() - dt2.getTime())/(86400000l));
	}
	
	public static Date addDays(Date date, int num) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add carries into larger fields, so 31 Dec plus 1 day is 1 Jan of the next year.
		c.add(Calendar.DATE, num);
		return c.getTime();
	}
	
	public static Date addMonths(Date date, int num) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// When the target month is shorter, add clamps the day: 31 Jan plus 1 month is 28 or 29
		// Feb.
		c.add(Calendar.MONTH, num);
		return c.getTime();
	}
	
	public static Date addMinutes(Date date, int num) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MINUTE, num);
		return c.getTime();
	}
	
	public static Date addHours(Date date, int num) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.HOUR_OF_DAY, num);
		return c.getTime();
	}
	
	public static Date startOfYear(Date dt1) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1 == null ? new Date() : dt1);

		cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
		cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
		
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}

	public static Date endOfYear(Date dt1) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1 == null ? new Date() : dt1);
		
		// The month is set to December before the day is taken, so getActualMaximum(DATE) yields
		// December's 31 and not the length of the input's month.
		cal.set(Calendar.MONTH, cal.getActualMaximum(Calendar.MONTH));
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		
		cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}

	public static Date startOfMonthAlt(Date dt1) {
		Calendar cal = Calendar.getInstance();
		return resetToStartOfMonth(dt1, cal);
	}

	public static Date endOfNextQuarter(Date dt1) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt1 == null ? new Date() : dt1);
		
		// add three more months and set the date to last day of the month
		cal.add(Calendar.MONTH, 3);
		// Because add clamps, 31 Jan plus 3 months is 30 Apr. The day is then set to April's last
		// day, 30, and the time to 23:59:59.999.
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
		
		return cal.getTime();
	}

	/**
	 * Supports these parts of a date/time format: dd, MM, MMM, yy, yyyy, hh, HH, mm, ss 
	 * 
	 * @param template -- template the date was extracted with
	 * @param dateString -- date string to be parsed
	 * @param format -- date format
	 * @param receiveDate -- date on which the SMS was received (e.g. "tomorrow" etc. are relative to the receive date)
	 * @param monthHint -- days after the receive date that a date without a year may still fall on
	 * @return parsed date (null if parsing fails)
	 */
	public static Date parseTransactionDate(MsgTemplate template, String dateString, String format, Date receiveDate, int monthHint) {
		Date thisDate = null;
		try {
			// handle the relatively unsupported formats first
			if (receiveDate != null) {
				// These keyword checks run only when a receive date exists, and before the text is
				// trimmed. Without a receive date, such words fall through to pattern parsing.
				if ("today".equalsIgnoreCase(dateString)) {
					return endOfDay(receiveDate);
				}
				if ("tomorrow".equalsIgnoreCase(dateString)) {
					return addDays(endOfDay(receiveDate), 1);
				}
				if ("immediately".equalsIgnoreCase(dateString)) {
					return endOfDay(receiveDate);
				}
			}
			
			format = format.trim();
			dateString = dateString.trim();
			
			// find the correct date format
			if (!matchesDateFormat(format, dateString)) {
				String alternateDateFormats = template.getAlternateDateFormat();
				String[] altDateFormats;
				if (StringUtils.isNotEmpty(alternateDateFormats)) {
					altDateFormats = alternateDateFormats.split(";");
				} else {
					altDateFormats = new String[0];
				}
				for (String af : altDateFormats) {
					if (matchesDateFormat(af, dateString)) {
						format = af;
						break;
					}
				}
			}
			
			// parse date with the selected date format
			thisDate = parseWithFormat(template, format, dateString, receiveDate, monthHint);
			
			// Applies only when the pattern has no "hh"/"HH" time part, so the parsed time is
			// midnight. Transactions and bill payment confirmations dated on the receive day take
			// the receive time's hour, minute and second. Every other case is pushed to
			// 23:59:59.999.
			if (thisDate != null && !format.toLowerCase().contains("hh")) {
				boolean dateChanged = false;
				if (("debit-transaction".equalsIgnoreCase(template.getMsgType()) || 
						"credit-transaction".equalsIgnoreCase(template.getMsgType()) ||
						("bill".equalsIgnoreCase(template.getMsgType()) && "bill-payment-confirmation".equalsIgnoreCase(template.getMsgSubType()))) &&
						(receiveDate != null) && 
						startOfDay(receiveDate).equals(thisDate)) {
					
					Calendar cal1 = Calendar.getInstance();
					cal1.setTime(receiveDate);
					
					Calendar cal2 = Calendar.getInstance();
					cal2.setTime(thisDate);
					
					cal2.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
					cal2.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
					cal2.set(Calendar.SECOND, cal1.get(Calendar.SECOND));
					thisDate = cal2.getTime();
					dateChanged = true;
				}
				if (!dateChanged) {
					thisDate = DateUtils.endOfDay(thisDate);
				}
			}
		} catch (Exception e) {
			// Failures are only logged. The method returns whatever thisDate held: null if parsing
			// failed, or the parsed date if a later step threw.
			Log.e("DateUtils", "ERROR - templateId: " + template.getId() + ", date: " + dateString + ", format: " + format);
		}
		return thisDate;
	}

	/**
	 * Checks whether the text plausibly fits a pattern. Lengths must differ by at most 2, for
	 * example "dd/MM/yyyy" (10) against "5/3/2024" (8). Both strings are split on the separators
	 * that occur in the pattern, part counts must agree, and each known token is range-checked.
	 * Example: "dd-MMM-yy" against "05-Mar-24" splits on "[-]+" into 05/Mar/24, all of which pass
	 * if 24 lies in the year window.
	 */
	private static boolean matchesDateFormat(String format, String dateString) {
		boolean result = false;
		format = format.trim();
		int len1 = format.trim().length();
		int len2 = dateString.length();
		int diff = (len1 - len2);
		if (diff < 0) diff *= -1;
		if (diff <= 2) {
			StringBuilder regex = new StringBuilder();
			regex.append("[");
			if (format.contains("-")) regex.append("-");
			if (format.contains("/")) regex.append("/");
			if (format.contains(".")) regex.append("\\.");
			if (format.contains(" ")) regex.append(" ");
			if (format.contains(":")) regex.append(":");
			// A pattern with none of these separators, such as "yyyyMMdd", counts as a match as
			// soon as the length test passes.
			if (regex.length() == 1) return true;
			regex.append("]+");
			String[] parts1 = format.trim().split(regex.toString());
			String[] parts2 = dateString.split(regex.toString());
			if (parts1.length == parts2.length) {
				for (int i = 0; i < parts1.length; i++) {
					String part1 = parts1[i];
					String part2 = parts2[i];
					if (part1.equals("dd") || part1.equals("d")) {
						if (!isValidDayOfMonth(part2)) {
							return result;
						}
					} else if (part1.equals("MM") || part1.equals("M")) {
						if (!isValidMonthNumber(part2)) {
							return result;
						}
					} else if (part1.equals("MMM")) {
						if (!isMonthName(part2)) {
							return result;
						}
					} else if (part1.equals("yyyy") || part1.equals("yy") || part1.equals("y")) {
						if (!isValidYear(part2)) {
							return result;
						}
					} else if (part1.equals("hh") || part1.equals("h")) {
						if (!isValidHour12(part2)) {
							return result;
						}
					} else if (part1.equals("HH") || part1.equals("H")) {
						if (!isValidHour24(part2)) {
							return result;
						}
					} else if (part1.equals("mm") || part1.equals("m")) {
						if (!isValidMinute(part2)) {
							return result;
						}
					} else if (part1.equals("ss") || part1.equals("s")) {
						// Seconds share the 0–59 range used for minutes.
						if (!isValidMinute(part2)) {
							return result;
						}
					}
				}
				result = true;
			}
		}
		return result;
	}
	
	private static boolean isValidDayOfMonth(String datePart) {
		try {
			int day = Integer.parseInt(datePart);
			return (day > 0 && day <= 31);
		} catch (Exception e) {
		}
		return false;
	}
	
	private static boolean isValidMonthNumber(String monthPart) {
		try {
			int month = Integer.parseInt(monthPart);
			return (month > 0 && month <= 12);
		} catch (Exception e) {
		}
		return false;
	}
	
	private static boolean isMonthName(String monthPart) {
		try {
			return monthNames.contains(monthPart.toLowerCase());
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Accepts a two-digit year from five years back to one year ahead of the current year's last
	 * two digits, or the same range for four-digit years. In 2025 that is 20–26 or 2020–2026.
	 */
	private static boolean isValidYear(String yearPart) {
		try {
			int year = Integer.parseInt(yearPart);
			Calendar cal = Calendar.getInstance();
			int thisYear = cal.get(Calendar.YEAR);
			thisYear %= 100;
			if (year >= (thisYear - 5) && year <= (thisYear + 1)) {
				return true;
			}
			thisYear = cal.get(Calendar.YEAR);
			if (year >= (thisYear - 5) && year <= (thisYear + 1)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	private static boolean isValidHour12(String hourPart) {
		try {
			int hour = Integer.parseInt(hourPart);
			// Accepts 0 through 12, so both "00" and "12" pass for a 12-hour field.
			return (hour >= 0 && hour <= 12);
		} catch (Exception e) {
		}
		return false;
	}
	
	private static boolean isValidHour24(String hourPart) {
		try {
			int hour = Integer.parseInt(hourPart);
			return (hour >= 0 && hour <= 23);
		} catch (Exception e) {
		}
		return false;
	}

	private static boolean isValidMinute(String minPart) {
		try {
			int min = Integer.parseInt(minPart);
			return (min >= 0 && min <= 59);
		} catch (Exception e) {
		}
		return false;
	}
	
	private static Date parseWithFormat(MsgTemplate template, String format, String bodyDate, Date smsDate, int monthHint) {
		Date thisDate = null;
		try {
			// A new formatter is built for each call, because the pattern comes from the template,
			// and it gets the same two-digit-year window and leniency as createParseFormats.
			SimpleDateFormat datef = new SimpleDateFormat(format);
			try {
				datef.set2DigitYearStart(new GregorianCalendar(2001, Calendar.FEBRUARY, 1).getTime());
				datef.setLenient(true);
			} catch (Exception e) {
			}
			thisDate = datef.parse(bodyDate);
			
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTime(thisDate);
			int year = tmpCal.get(Calendar.YEAR);
			// Catches years parsed literally from short text, for example "24" read with a "y" or
			// "yyyy" pattern, and moves them into the 2000s, giving 2024.
			if (year < 100) {
				// handle the short format year
				year += 2000;
				tmpCal.set(Calendar.YEAR, year);
				// merge the modified date back to the original
				thisDate = tmpCal.getTime();

			}
			
			// A pattern without "y" parses into year 1970. The year is replaced by the receive
			// date's year, or by the current year when smsDate is null. If that lands more than
			// monthHint days after the receive date, one year is taken off. Example: received 5
			// Jan 2025, text "28 Dec", monthHint 3: 28 Dec 2025 is after 8 Jan 2025, so the result
			// is 28 Dec 2024.
			if (!format.contains("y")) {
				Calendar rcvCal = Calendar.getInstance();
				if (smsDate != null) {
					rcvCal.setTime(smsDate);
				}
				int yr = rcvCal.get(Calendar.YEAR);
				tmpCal.set(Calendar.YEAR, yr);
				// txn date should preferably happen on/before the sms received date
				if (isAfterDay(tmpCal.getTime(), addDays(rcvCal.getTime(), monthHint))) {
					yr--;
					tmpCal.set(Calendar.YEAR, yr);
				}
				// merge the modified date back to the original
				thisDate = tmpCal.getTime();
			}
			
		} catch (Exception e) {
			Log.e("DateUtils", "ERROR - templateId: " + template.getId() + ", date: " + bodyDate + ", format: " + format);
		}

		return thisDate;
	}

	public static String formatMonthAbbrev(Date date) {
		// Builds a new formatter with the default locale on each call, so the abbreviation follows
		// the device language.
		return new SimpleDateFormat("MMM").format(date);
	}

	public static String formatMonthYear(Date date) {
		return monthYearFormat.format(date);
	}

	public static String formatShortDate(Date date) {
		return shortDateFormat.format(date);
	}
	
	public static String formatDisplayDateTime(Date dateTime) {
		// Unlike formatMonthYear and formatShortDate, this returns "" for a null date.
		return dateTime == null ? "" : displayDateTimeFormat.format(dateTime);
	}
	
	public static int daysDiffSigned(Date firstDate, Date secondDate) {
		if(firstDate == null) {
			return -1;
		}
		// The sign follows firstDate minus secondDate, truncated toward zero: +36 h gives 1 and
		// −36 h gives −1. A null firstDate returns −1, the same as one day's difference.
		return (int) ((firstDate.getTime() - secondDate.getTime())/(86400000l));
	}
	
	public static Date previousYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date == null ? new Date() : date);
		// When the target year lacks that day, Calendar clamps it, so 29 Feb 2024 becomes 28 Feb
		// 2023.
		cal.add(Calendar.YEAR, -1);
		return cal.getTime();
	}
	
}
