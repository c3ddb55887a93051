package com.branevex.views.datepicker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.branevex.whizlib.R;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

	@Test
	public void inflatedPickersStartOnTodayAndFollowInit() {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		DatePicker picker = new DatePicker(context);
		Calendar today = Calendar.getInstance();
		NumberPicker year = (NumberPicker) picker.findViewById(R.id.year);
		NumberPicker month = (NumberPicker) picker.findViewById(R.id.month);
		NumberPicker day = (NumberPicker) picker.findViewById(R.id.day);
		assertEquals(today.get(Calendar.YEAR), year.getValue());
		assertEquals(today.get(Calendar.MONTH), month.getValue());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), day.getValue());

		picker.init(2016, 1, 29, null);
		assertEquals(2016, year.getValue());
		assertEquals(1, month.getValue());
		assertEquals(29, day.getValue());
		assertEquals(29, picker.getDayOfMonth());
	}
}
