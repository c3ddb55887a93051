/*
 * Opens the bank search, the reverse of NoDataHideSearchClickListener: it logs the tap when the
 * fragment's activity is set, then shows the search frame and hides the list layout.
 */
package com.branevex.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

final class NoDataShowSearchClickListener implements View.OnClickListener {

	final NoDataFragmentSelectBank fragment;
	
	final FrameLayout frameLayout;
	
	final LinearLayout linearLayout;
	
	NoDataShowSearchClickListener(NoDataFragmentSelectBank fragment, FrameLayout frameLayout, LinearLayout linearLayout) {
		this.fragment = fragment;
		this.frameLayout = frameLayout;
		this.linearLayout = linearLayout;
	}
	
	@Override
	public void onClick(View view) {
		// The null check lets the views switch even when the fragment has no activity.
		if (fragment.activity != null) {
			fragment.activity.logEvent("No Data - Search Bank");
		}
		frameLayout.setVisibility(View.VISIBLE);
		linearLayout.setVisibility(View.GONE);
	}
}
