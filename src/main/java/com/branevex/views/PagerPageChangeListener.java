/*
 * Keeps PagerSlidingTabStrip's tab row in step with its ViewPager and forwards each event to the
 * strip's optional delegatePageListener. While the pager scrolls, it stores the position and
 * offset on the strip and scrolls the tab row by the matching fraction of the current tab's width.
 * When scrolling goes idle, it snaps the row to the current item.
 */
package com.branevex.views;

import android.support.v4.view.ViewPager;
import android.view.View;

final class PagerPageChangeListener implements ViewPager.OnPageChangeListener {

	final PagerSlidingTabStrip strip;
	
	private PagerPageChangeListener(PagerSlidingTabStrip strip) {
		this.strip = strip;
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		strip.currentPosition = position;
		strip.currentPositionOffset = positionOffset;
		final View selectedTitle = strip.tabsContainer.getChildAt(position);
		// E.g. a 120 px tab at offset 0.5 adds 60 px.
		final int extraOffset = (int) (selectedTitle.getWidth() * positionOffset);
		strip.scrollToChild(position, extraOffset);
		strip.invalidate();
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			strip.scrollToChild(strip.pager.getCurrentItem(), 0);
		}
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public final void onPageSelected(int position) {
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageSelected(position);
		}
	}
	
	/**
	 * Package-visible route to the private constructor; the byte argument is unused.
	 */
	PagerPageChangeListener(PagerSlidingTabStrip strip, byte dummy) {
		this(strip);
	}

}
