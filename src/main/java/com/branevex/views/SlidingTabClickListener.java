/*
 * Moves the layout's ViewPager to the clicked tab, found by a linear scan of the tab strip's
 * children; a view that is not in the strip changes nothing.
 */
package com.branevex.views;

import android.view.View;

final class SlidingTabClickListener implements View.OnClickListener {

	final SlidingTabLayout layout;
	
	private SlidingTabClickListener(SlidingTabLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public final void onClick(View v) {
		for (int i = 0; i < layout.tabStrip.getChildCount(); i++) {
			if (v == layout.tabStrip.getChildAt(i)) {
				layout.viewPager.setCurrentItem(i);
				break;
			}
		}
	}

	SlidingTabClickListener(SlidingTabLayout layout, byte dummy) {
		this(layout);
	}

}
