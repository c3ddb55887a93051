/*
 * Keeps the form's active validator on the selected payment tab by replacing
 * BillPaymentForm.currentHandler with that page's fragment whenever a page is selected.
 */
package com.branevex.payments;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	
	private final BillPaymentForm form;

	PageChangeListener(BillPaymentForm form) {
		this.form = form;
	}

	@Override
	public final void onPageScrollStateChanged(int position) {}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public final void onPageSelected(int position) {
		// Every page in the adapter must implement PaymentFormValidator, or this cast fails.
		form.currentHandler = (PaymentFormValidator) form.pagerAdapter.getFragment(position);
	}
}
