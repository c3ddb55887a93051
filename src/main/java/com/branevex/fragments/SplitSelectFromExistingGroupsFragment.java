/*
 * Fragment whose data loading and refresh hooks do nothing.
 */
package com.branevex.fragments;

public class SplitSelectFromExistingGroupsFragment extends BaseFragment {

	@Override
	protected final void loadData() {

	}

	@Override
	public final void refreshData() {

	}
}
