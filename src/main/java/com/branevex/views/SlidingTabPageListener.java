/*
 * Keeps SlidingTabLayout's tab strip and scroll position in step with its ViewPager and forwards
 * each event to the layout's optional viewPagerPageChangeListener. The last scroll state is kept
 * so that onPageSelected can tell a settled page change from one that onPageScrolled is already
 * tracking.
 */
package com.branevex.views;

import android.support.v4.view.ViewPager;
import android.view.View;

final class SlidingTabPageListener implements ViewPager.OnPageChangeListener {

	private int scrollState;
	
	final SlidingTabLayout layout;
	
	private SlidingTabPageListener(SlidingTabLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		final int tabCount = layout.tabStrip.getChildCount();
		if (tabCount == 0 || position < 0 || position >= tabCount) {
			// No tabs, or we're not in a position to scroll
			return;
		}
		layout.tabStrip.onViewPagerPageChanged(position, positionOffset);
		final View selectedTitle = layout.tabStrip.getChildAt(position);
		// Adds the scrolled fraction of the current tab's width, e.g. 0.25 of 200 px gives 50 px.
		final int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
		layout.scrollToTab(position, extraOffset);
		if (layout.viewPagerPageChangeListener != null) {
			layout.viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (layout.viewPagerPageChangeListener != null) {
			layout.viewPagerPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// The strip is snapped here only when the pager is idle; during a drag or settle,
		// onPageScrolled moves it.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			layout.tabStrip.onViewPagerPageChanged(position, 0f);
			layout.scrollToTab(position, 0);
		}
		if (layout.viewPagerPageChangeListener != null) {
			layout.viewPagerPageChangeListener.onPageSelected(position);
		}
	}
	
	SlidingTabPageListener(SlidingTabLayout layout, byte dummy) {
		this(layout);
	}

}
