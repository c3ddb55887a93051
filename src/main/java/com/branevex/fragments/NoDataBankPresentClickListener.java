/*
 * Click listener that forwards every tap to the fragment's proceed method.
 */
package com.branevex.fragments;

import android.view.View;

final class NoDataBankPresentClickListener implements View.OnClickListener {
	
	final NoDataFragmentIsBankPresent fragment;
	
	NoDataBankPresentClickListener(NoDataFragmentIsBankPresent fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.proceed();
	}
}
