/*
 * Opens a filter section when tapped. Only if the expanded layout is GONE does it show that layout
 * and hide the three sibling layouts and the arrow icon. Otherwise the click is ignored, so
 * repeated taps leave the section open and the stored activity is not touched.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class FilterSectionToggleClickListener implements View.OnClickListener{

	private final LinearLayout expandedLayout;
	private final LinearLayout firstLayout;
	private final LinearLayout secondLayout;
	private final LinearLayout thirdLayout;
	private final ImageView arrowIcon;
	final ShowOffersActivity activity;
	
	FilterSectionToggleClickListener(final ShowOffersActivity activity, final LinearLayout expandedLayout, 
			final LinearLayout firstLayout, final LinearLayout secondLayout, final LinearLayout thirdLayout, 
			final ImageView arrowIcon ){
		this.activity = activity;
		this.expandedLayout = expandedLayout;
		this.firstLayout = firstLayout;
		this.secondLayout = secondLayout;
		this.thirdLayout = thirdLayout;
		this.arrowIcon = arrowIcon;
	}
	
	
	@Override
	public void onClick(View v) {
		// INVISIBLE counts as open here, since only GONE is tested.
		if(expandedLayout.getVisibility() == View.GONE){
			expandedLayout.setVisibility(View.VISIBLE);
			firstLayout.setVisibility(View.GONE);
			secondLayout.setVisibility(View.GONE);
			thirdLayout.setVisibility(View.GONE);
			arrowIcon.setVisibility(View.GONE);
		}
	}

}
