/*
 * Ends the no-data flow from the link-phone step: it opens SummaryActivity with
 * PROPERTY_NODATA_AFTER_FLOW set to true, then finishes the current activity.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.SummaryActivity;

final class NoDataLinkPhoneClickListener implements View.OnClickListener {
	
	final NoDataFragmentLinkPhoneToBank fragment;
	
	NoDataLinkPhoneClickListener(NoDataFragmentLinkPhoneToBank fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(fragment.activity, SummaryActivity.class);
        intent.putExtra("PROPERTY_NODATA_AFTER_FLOW", true);
        // CLEAR_TOP plus NEW_TASK is the same flag pair the other no-data exits use.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
        fragment.activity.finish();
	}
}
