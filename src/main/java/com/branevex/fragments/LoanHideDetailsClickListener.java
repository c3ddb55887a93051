/*
 * Clears the loan fragment's selected contact and swaps its selected-contact view back to the
 * search view.
 */
package com.branevex.fragments;

import android.view.View;

final class LoanHideDetailsClickListener implements View.OnClickListener {

	final LoanDetailsFragment fragment;
	
	LoanHideDetailsClickListener(LoanDetailsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		fragment.selectedContact = null;
		fragment.selectedContactContainer.setVisibility(View.GONE);
		fragment.searchContainer.setVisibility(View.VISIBLE);
	}
}
