package com.branevex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.branevex.whizlib.R;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void appResourcesAndThemeReachTheCode() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Expense Manager", context.getString(R.string.app_name));
		SlidingTabStrip strip = new SlidingTabStrip(context);
		strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
		assertTrue(strip.getMeasuredWidth() == 480 && strip.willNotDraw() == false);
	}
}
