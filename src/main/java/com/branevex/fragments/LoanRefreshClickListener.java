/*
 * Starts RefreshContactsTask for the loan fragment's activity on each tap. Any exception thrown
 * while creating or starting the task is logged instead of propagating.
 */
package com.branevex.fragments;

import android.util.Log;
import android.view.View;

import com.branevex.tasks.RefreshContactsTask;

final class LoanRefreshClickListener implements View.OnClickListener {

	final LoanDetailsFragment fragment;
	
	LoanRefreshClickListener(LoanDetailsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		try {
			new RefreshContactsTask(fragment.getBaseActivity()).execute();
		} catch (Exception e) {
			Log.e("BaseFragment", "", e);
		}
	}
}
