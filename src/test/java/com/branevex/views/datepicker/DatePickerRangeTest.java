package com.branevex.views.datepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DatePickerRangeTest {

	private static final String[] NAMES = { "01-Jan", "02-Feb", "03-Mar", "04-Apr", "05-May", "06-Jun",
			"07-Jul", "08-Aug", "09-Sep", "10-Oct", "11-Nov", "12-Dec" };

	private static long millis(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	@Test
	public void minDateMovesAnEarlierDateUpToIt() {
		Context context = RuntimeEnvironment.getApplication();
		DatePicker picker = new DatePicker(context);
		picker.init(2030, Calendar.JANUARY, 10, null);
		picker.setMinDate(millis(2031, Calendar.MARCH, 5));
		assertEquals(2031, picker.getYear());
		assertEquals(Calendar.MARCH, picker.getMonth());
		assertEquals(5, picker.getDayOfMonth());
		assertEquals(2031, picker.yearPicker.getMinValue());
	}

	@Test
	public void expiryFormShowsNamedMonthsWithoutTheDay() {
		Context context = RuntimeEnvironment.getApplication();
		DatePicker picker = new DatePicker(context);
		picker.init(2030, Calendar.JUNE, 15, null);
		picker.hideDayField();
		picker.setMonthNames(NAMES);
		assertEquals(View.GONE, picker.dayPicker.getVisibility());
		assertArrayEquals(NAMES, picker.monthPicker.getDisplayedValues());
		assertEquals(Calendar.JUNE, picker.monthPicker.getValue());
	}
}
