/*
 * Handles taps on a coupon card's code or copy button by putting the coupon code on the clipboard,
 * logging a copy event and showing a short toast.
 */
package com.branevex;

import android.content.ClipData;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.branevex.db.model.Coupons;

final class CouponCopyClickListener implements View.OnClickListener {

    final CouponAdapter adapter;
    final Coupons coupon;

    CouponCopyClickListener(final CouponAdapter adapter, final Coupons coupon) {
        this.adapter = adapter;
        this.coupon = coupon;
    }

    @Override
    public final void onClick(final View v) {
        ClipData clip = ClipData.newPlainText("VOUCHER_CODE", coupon.getCouponCode());
        // The adapter attaches this listener only when its clipboard is non-null, so the clipboard
        // is not checked again here.
        adapter.clipboard.setPrimaryClip(clip);

        Bundle params = new Bundle();
        params.putString("Action", "Clicked");
        Utils.logEvent(adapter.context, "Referral Voucher Copy", params);
        Toast.makeText(adapter.context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }
}
