package com.branevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports reaching its bottom (for loading older rows), being at its top (for
 * enabling pull-to-refresh) and the direction the user scrolls in.
 */
public class CustomScrollView extends ScrollView {

	private BottomReachedListener bottomReachedListener;
	private EnabledChangeListener enabledChangeListener;
	private ScrollUpListener scrollUpListener;
	/**
	 * The bottom counts as reached while at most this many pixels are left below the view.
	 */
	private int bottomOffset;
	private int scrollThreshold;
	private boolean bottomReached;
	private boolean refreshEnabled;
	/**
	 * Pixels scrolled in the current direction: positive down, negative up.
	 */
	private int scrollDistance;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setBottomOffset(int bottomOffset) {
		this.bottomOffset = bottomOffset;
	}

	public final void setScrollOffset(int scrollOffset) {
		setBottomOffset(scrollOffset);
	}

	/**
	 * A new listener hears the next arrival at the bottom, even if the view is already there.
	 */
	public final void setOnBottomReachedListener(BottomReachedListener listener) {
		bottomReachedListener = listener;
		bottomReached = false;
	}

	public final void setBottomReachedListener(BottomReachedListener listener) {
		setOnBottomReachedListener(listener);
	}

	public final void setEnabledChangeListener(EnabledChangeListener listener) {
		enabledChangeListener = listener;
	}

	public final void setScrollListener(EnabledChangeListener listener) {
		setEnabledChangeListener(listener);
	}

	public final void setScrollUpListener(ScrollUpListener listener) {
		scrollUpListener = listener;
	}

	public final void setScrollThreshold(int scrollThreshold) {
		this.scrollThreshold = scrollThreshold;
	}

	/**
	 * Scrolls to the given y, for example 0 for the top.
	 */
	public final void setScrollPosition(int y) {
		scrollTo(0, y);
	}

	public final boolean isScrolledToBottom() {
		if (getChildCount() == 0) {
			return true;
		}
		View child = getChildAt(getChildCount() - 1);
		int remaining = child.getBottom() + getPaddingBottom() - (getHeight() + getScrollY());
		return remaining <= bottomOffset;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each new gesture may report the bottom again, so a drag at the bottom of a list too
		// short to scroll still asks for more rows.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			bottomReached = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		onScrollPositionChanged();
		final int dy = t - oldt;
		if (scrollUpListener != null && dy != 0) {
			// A change of direction starts the count again.
			if ((dy > 0) != (scrollDistance > 0)) {
				scrollDistance = 0;
			}
			scrollDistance += dy;
			if (Math.abs(scrollDistance) >= scrollThreshold || isScrolledToBottom()) {
				scrollUpListener.onScrollUp(scrollDistance < 0);
				scrollDistance = 0;
			}
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// A drag against either end moves nothing, so onScrollChanged does not run for it.
		if (clampedY) {
			onScrollPositionChanged();
		}
	}

	private void onScrollPositionChanged() {
		final boolean atTop = getScrollY() <= 0;
		if (enabledChangeListener != null && atTop != refreshEnabled) {
			refreshEnabled = atTop;
			enabledChangeListener.onRefreshEnabledChanged(atTop);
		}
		final boolean atBottom = isScrolledToBottom();
		if (bottomReachedListener != null && atBottom != bottomReached) {
			bottomReached = atBottom;
			bottomReachedListener.onBottomReached(atBottom);
		}
	}

}
