/*
 * Closes the bank search by hiding the search frame, showing the list layout, hiding the keyboard
 * and clearing the search box.
 */
package com.branevex.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.branevex.Utils;

final class NoDataHideSearchClickListener implements View.OnClickListener {

	final NoDataFragmentSelectBank fragment;
	
	final FrameLayout frameLayout;
	
	final LinearLayout linearLayout;
	
	NoDataHideSearchClickListener(NoDataFragmentSelectBank fragment, FrameLayout frameLayout, LinearLayout linearLayout) {
		this.fragment = fragment;
		this.frameLayout = frameLayout;
		this.linearLayout = linearLayout;
	}
	
	@Override
	public void onClick(View view) {
		frameLayout.setVisibility(View.GONE);
		linearLayout.setVisibility(View.VISIBLE);
		// The keyboard is hidden using the search box's window token, which is null unless the box
		// is attached to a window.
		Utils.hideKeyboard(fragment.activity, fragment.searchBox.getWindowToken());
		fragment.searchBox.setText("");
	}
}
