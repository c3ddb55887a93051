package com.branevex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.e.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TrendChartValueSelectedListenerTest {

	@Test
	public void tappingABarSelectsItsPeriodAndTellsTheListener() {
		TrendFragment fragment = new TrendFragment();
		Date feb = new Date(1454284800000L);
		Date mar = new Date(1456790400000L);
		fragment.periodDates.add(feb);
		fragment.periodDates.add(mar);
		fragment.labels.add("Feb");
		fragment.labels.add("Mar");
		fragment.dateByLabel.put("Feb", feb);
		fragment.dateByLabel.put("Mar", mar);
		final int[] selected = {-1, -1};
		fragment.setSelectionListener(new PeriodSelectionListener() {
			@Override
			public void onSelect(int index, int max) {
				selected[0] = index;
				selected[1] = max;
			}
		});

		new TrendChartValueSelectedListener(fragment, new ArrayList(), null).a(new o(250f, 0), 0, new c(0, 0));

		assertEquals(feb, fragment.getSelectedDate());
		// the chart is no longer re-highlighted on the latest period after the user's pick
		assertFalse(fragment.firstLoad);
		assertEquals(0, selected[0]);
		assertEquals(2, selected[1]);
	}
}
