/*
 * Drawer entry handler that starts PaymentCarousel from the activity's context without logging an
 * event first. It returns true for the click.
 */
package com.branevex.activities;

import android.content.Intent;

import com.branevex.activities.BaseActivity.DrawerItem;
import com.branevex.activities.BaseActivity.DrawerItem.OnClickListener;

class PaymentCarouselDrawerListener implements OnClickListener {
	
	final BaseActivity baseActivity;
	
	PaymentCarouselDrawerListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public boolean onClick(final DrawerItem item) {
		final Intent paymentCarouselIntent = new Intent(baseActivity.context, PaymentCarousel.class);
		baseActivity.startActivity(paymentCarouselIntent);
		return true;
	}		
}
