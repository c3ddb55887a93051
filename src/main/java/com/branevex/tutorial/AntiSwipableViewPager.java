/*
 * A ViewPager whose swiping can be turned off so that pages change only through code, and whose
 * adapter can be stored first and applied once the pager is attached to a window.
 */
package com.branevex.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AntiSwipableViewPager extends ViewPager {
	private boolean swipeEnabled = true;

	public AntiSwipableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// applied only once the pager is attached to a window
	PagerAdapter adapter;
	
	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    if (adapter != null) {
	        super.setAdapter(adapter);             
	    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false from both touch methods when disabled means the pager neither intercepts
		// nor consumes drags, leaving them to its children.
		return this.swipeEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.swipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	public final void disableSwipe(boolean disableSwipe) {
		swipeEnabled = !disableSwipe;
	}
}
