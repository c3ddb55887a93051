/*
 * Gesture listener for SmartViewPager that reports a scroll as handled only when it moves more
 * horizontally than vertically; e.g. dx 10 and dy 4 give true, while equal values give false.
 */
package com.branevex.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class HorizontalSwipeListener extends GestureDetector.SimpleOnGestureListener {

	final SmartViewPager pager;
	
	private HorizontalSwipeListener(SmartViewPager pager) {
		this.pager = pager;
	}
	
	@Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // horizontal scrolls are claimed, vertical ones are left to the parent
        return Math.abs(distanceX) > Math.abs(distanceY);
    }
	
	/**
	 * Package-visible route to the private constructor; the byte argument is ignored.
	 */
	HorizontalSwipeListener(SmartViewPager pager, byte dummy) {
		this(pager);
	}
	
}
