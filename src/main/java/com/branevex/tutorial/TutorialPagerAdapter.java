package com.branevex.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per tutorial step, taken from the dialog's fragments. Each page is handed the dialog's
 * pager so that a tap can move on to the next step.
 */
class TutorialPagerAdapter extends FragmentPagerAdapter {

	private final MultiViewFocusedDialogFragment dialog;

	TutorialPagerAdapter(MultiViewFocusedDialogFragment dialog, FragmentManager fm) {
		super(fm);
		this.dialog = dialog;
	}

	@Override
	public Fragment getItem(int position) {
		return dialog.fragments.get(position).setPager(dialog.pager);
	}

	@Override
	public int getCount() {
		return dialog.stepCount;
	}

}
