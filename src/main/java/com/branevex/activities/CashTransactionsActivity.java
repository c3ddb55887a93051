package com.branevex.activities;

import android.os.Bundle;

import com.branevex.fragments.BaseFragment;
import com.branevex.fragments.CashTransactionsFragment;

import java.util.List;

/**
 * The cash wallet: cash spends and withdrawals of the period in the extras, with the balance
 * left and the offer to carry it forward.
 */
public class CashTransactionsActivity extends BaseTransactionActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Cash");
	}

	@Override
	public String getScreenName() {
		return "Cash Txns View";
	}

	@Override
	protected int getTabIndex(String viewType) {
		return 0;
	}

	@Override
	protected void createTransactionFragments() {
		if (simplePageAdapter.getCount() == 0) {
			Bundle args = new Bundle();
			args.putString("viewType", "cash");
			args.putString("period_type", periodType);
			args.putLong("beg_date", begDate.getTime());
			args.putLong("end_date", endDate.getTime());
			BaseFragment cashTransactionsFragment = new CashTransactionsFragment();
			cashTransactionsFragment.setArguments(args);
			simplePageAdapter.addFragment(cashTransactionsFragment);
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
