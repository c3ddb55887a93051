package com.branevex.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that, once a drag turns out horizontal, keeps its parent (a vertical scroll view)
 * from taking the gesture until the finger lifts.
 */
public class SmartViewPager extends ViewPager {

	private final GestureDetector gestureDetector;
	private boolean lockedOnHorizontalAxis;

	public SmartViewPager(Context context) {
		this(context, null);
	}

	public SmartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new HorizontalSwipeListener(this, (byte) 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!lockedOnHorizontalAxis) {
			lockedOnHorizontalAxis = gestureDetector.onTouchEvent(event);
		}
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lockedOnHorizontalAxis = false;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(lockedOnHorizontalAxis);
		}
		return super.onTouchEvent(event);
	}

}
