package com.branevex.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A NestedScrollView that reports reaching its bottom, for loading older rows inside a
 * CoordinatorLayout.
 */
public class CustomNestedScrollView extends NestedScrollView {

	private OnBottomReachedListener onBottomReachedListener;
	/**
	 * The bottom counts as reached while at most this many pixels are left below the view.
	 */
	private int bottomOffset;
	private boolean bottomReached;

	public CustomNestedScrollView(Context context) {
		super(context);
	}

	public CustomNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setBottomOffset(int bottomOffset) {
		this.bottomOffset = bottomOffset;
	}

	/**
	 * A new listener hears the next arrival at the bottom, even if the view is already there.
	 */
	public final void setOnBottomReachedListener(OnBottomReachedListener listener) {
		onBottomReachedListener = listener;
		bottomReached = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each new gesture may report the bottom again.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			bottomReached = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkBottom();
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (clampedY) {
			checkBottom();
		}
	}

	private void checkBottom() {
		if (onBottomReachedListener == null) {
			return;
		}
		boolean atBottom = true;
		if (getChildCount() > 0) {
			View child = getChildAt(getChildCount() - 1);
			atBottom = child.getBottom() + getPaddingBottom() - (getHeight() + getScrollY()) <= bottomOffset;
		}
		if (atBottom != bottomReached) {
			bottomReached = atBottom;
			onBottomReachedListener.onBottomReached(atBottom);
		}
	}

}
