/*
 * Ends the no-data flow from the no-SMS step: it opens SummaryActivity with
 * PROPERTY_NODATA_AFTER_FLOW set to true, then finishes the current activity.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.SummaryActivity;

final class NoDataNoSmsClickListener implements View.OnClickListener {

	final NoDataFragmentNoSmsLinkPresent fragment;
	
	NoDataNoSmsClickListener(NoDataFragmentNoSmsLinkPresent fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(fragment.activity, SummaryActivity.class);
        // This is the same extra the link-phone step sends, so SummaryActivity cannot tell these
        // two exits apart by it.
        intent.putExtra("PROPERTY_NODATA_AFTER_FLOW", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        fragment.startActivity(intent);
        fragment.activity.finish();
	}
}
