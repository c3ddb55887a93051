package com.branevex.activities;

import android.os.Bundle;

import com.branevex.fragments.BaseFragment;
import com.branevex.fragments.CategoryTransactionsFragment;

import java.util.List;

/**
 * Transactions of one category (the "filter" extra holds its id, "All" for every expense) for the
 * period in the extras, on a single page.
 */
public class CategoryTransactionsActivity extends BaseTransactionActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Transactions");
	}

	@Override
	public String getScreenName() {
		return "Category Txns View";
	}

	@Override
	protected int getTabIndex(String viewType) {
		return 0;
	}

	@Override
	protected void createTransactionFragments() {
		if (simplePageAdapter.getCount() == 0) {
			Bundle args = new Bundle();
			args.putString("viewType", "category");
			args.putString("filter", filter);
			args.putString("period_type", periodType);
			args.putLong("beg_date", begDate.getTime());
			args.putLong("end_date", endDate.getTime());
			BaseFragment categoryTransactionsFragment = new CategoryTransactionsFragment();
			categoryTransactionsFragment.setArguments(args);
			simplePageAdapter.addFragment(categoryTransactionsFragment);
		} else {
			refreshView();
		}
	}

	@Override
	protected List<TabInfo> getTabs() {
		return null;
	}

	@Override
	public boolean isTabsEnabled() {
		return false;
	}
}
