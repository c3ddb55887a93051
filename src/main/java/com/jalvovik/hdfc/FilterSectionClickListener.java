/*
 * Expands a filter section on click: when the expanded layout is GONE it becomes visible, and the
 * three other section layouts and the arrow icon are hidden. A click while it is VISIBLE or
 * INVISIBLE changes nothing, so this listener never collapses the section; the activity reference
 * is only held.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class FilterSectionClickListener implements View.OnClickListener{

	private final LinearLayout expandedLayout;
	private final LinearLayout firstLayout;
	private final LinearLayout secondLayout;
	private final LinearLayout thirdLayout;
	private final ImageView arrowIcon;
	final ShowOffersActivity activity;
	
	FilterSectionClickListener(final ShowOffersActivity activity, final LinearLayout expandedLayout, 
			final LinearLayout firstLayout, final LinearLayout secondLayout, final LinearLayout thirdLayout, 
			final ImageView arrowIcon){
		this.activity = activity;
		this.expandedLayout = expandedLayout;
		this.firstLayout = firstLayout;
		this.secondLayout = secondLayout;
		this.thirdLayout = thirdLayout;
		this.arrowIcon = arrowIcon;
	}
	
	@Override
	public void onClick(View v) {
		if(expandedLayout.getVisibility() == View.GONE){
			expandedLayout.setVisibility(View.VISIBLE);
			firstLayout.setVisibility(View.GONE);
			secondLayout.setVisibility(View.GONE);
			thirdLayout.setVisibility(View.GONE);
			arrowIcon.setVisibility(View.GONE);
		}
	}

}
