/*
 * Starts phone number verification from the split group screen and tags the source as "Split".
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.PhoneNumberVerificationActivity;

final class PhoneVerificationClickListener implements View.OnClickListener {
    final SplitNewGroupFragment splitFragment;

    PhoneVerificationClickListener(SplitNewGroupFragment splitFragment1) {
        splitFragment = splitFragment1;
    }

    @Override
    public void onClick(View view) {
        // loadPending is set before the activity starts, so it is already true by the time the
        // fragment is left.
        splitFragment.loadPending = true;
        Intent intent = new Intent(splitFragment.getActivity(), PhoneNumberVerificationActivity.class);
        intent.putExtra("source", "Split");
        splitFragment.startActivity(intent);
    }
}
