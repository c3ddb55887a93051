package com.branevex.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartViewPagerTest {

	/** Records what the pager asks of its parent. */
	static final class Parent extends FrameLayout {
		boolean disallowIntercept;

		Parent(Context context) {
			super(context);
		}

		@Override
		public void requestDisallowInterceptTouchEvent(boolean disallow) {
			disallowIntercept = disallow;
			super.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private static boolean dragKeepsParentOut(float dx, float dy) {
		Context context = RuntimeEnvironment.getApplication();
		Parent parent = new Parent(context);
		SmartViewPager pager = new SmartViewPager(context);
		parent.addView(pager);
		parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 400, 400);
		long t = SystemClock.uptimeMillis();
		pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		for (int i = 1; i <= 5; i++) {
			pager.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 200 + dx * i, 200 + dy * i, 0));
		}
		return parent.disallowIntercept;
	}

	@Test
	public void horizontalDragKeepsTheParentOutVerticalDoesNot() {
		assertTrue(dragKeepsParentOut(20, 2));
		assertFalse(dragKeepsParentOut(2, 20));
	}
}
