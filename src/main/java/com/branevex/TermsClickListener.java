/*
 * Logs a terms-opened event, then asks the coupon adapter to show the terms dialog for the
 * campaign.
 */
package com.branevex;

import android.os.Bundle;
import android.view.View;

final class TermsClickListener implements View.OnClickListener {

    final CouponAdapter adapter;
    final String campaignName;

    TermsClickListener(final CouponAdapter adapter, final String campaignName) {
        this.adapter = adapter;
        this.campaignName = campaignName;
    }

    @Override
    public final void onClick(final View v) {
        Bundle params = new Bundle();
        params.putString("Action", "Clicked");
        Utils.logEvent(adapter.context, "Voucher Terms & Conditions Opened", params);
        // getView has already lower-cased campaignName to match the terms map keys.
        adapter.showTerms(campaignName);
    }

}
