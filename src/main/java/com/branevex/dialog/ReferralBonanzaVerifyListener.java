/*
 * Verify button of the referral dialog. It closes the dialog and starts
 * PhoneNumberVerificationActivity for a result, using request code 904 as the banner tap does, but
 * only when fromReferral and launchVerification are both true.
 */
package com.branevex.dialog;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.PhoneNumberVerificationActivity;

final class ReferralBonanzaVerifyListener implements View.OnClickListener {
	final ReferralBonanzaDialog dialog;

	ReferralBonanzaVerifyListener(final ReferralBonanzaDialog referralBonanzaDialog) {
		this.dialog = referralBonanzaDialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		if (dialog.fromReferral) {
			if (dialog.launchVerification) {
				Intent intent = new Intent(dialog.getActivity(), PhoneNumberVerificationActivity.class);
				intent.putExtra("source", "Refer and Earn");
				dialog.startActivityForResult(intent, 904);
			}
		}
	}
}
