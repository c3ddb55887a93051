/*
 * Handles a tap on the referral banner. The dialog always closes first. Otherwise the listener
 * logs "Refer and Earn" and opens the referral info screen, or, for a dialog shown from a
 * referral, starts phone verification.
 */
package com.branevex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.PhoneNumberVerificationActivity;
import com.branevex.activities.ReferralInfoActivity;

final class ReferralBonanzaBannerListener implements View.OnClickListener {
	final ReferralBonanzaDialog dialog;

	ReferralBonanzaBannerListener(final ReferralBonanzaDialog referralBonanzaDialog) {
		this.dialog = referralBonanzaDialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		if (!dialog.fromReferral) {
			Bundle params = new Bundle();
			params.putString("source", "Bonanza Banner");
			((BaseActivity)dialog.getActivity()).logEvent("Refer and Earn", params);

			Intent intent = new Intent(dialog.getActivity(), ReferralInfoActivity.class);
			// The bundle that was logged is also passed as extras, so the info screen receives
			// source "Bonanza Banner".
			intent.putExtras(params);
			dialog.startActivity(intent);
		} else {

			// With fromReferral true and launchVerification false, the tap only closes the dialog.
			if (dialog.launchVerification) {
				Intent intent = new Intent(dialog.getActivity(), PhoneNumberVerificationActivity.class);
				intent.putExtra("source", "Refer and Earn");
				dialog.startActivityForResult(intent, 904);
			}
		}
	}
}
