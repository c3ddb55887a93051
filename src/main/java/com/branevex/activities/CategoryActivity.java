package com.branevex.activities;

import android.os.Bundle;

import com.branevex.fragments.CategoryFragment;
import com.branevex.whizlib.R;

/**
 * Spend of every category for the period in the extras ("showTopOnly" false lists them all).
 */
public class CategoryActivity extends BaseActivity {

	private CategoryFragment categoryFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Categories");
		categoryFragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putBoolean("showTopOnly", getIntent().getBooleanExtra("showTopOnly", false));
		args.putBoolean("from_category_activity", true);
		args.putString("period_type", periodType);
		args.putLong("beg_date", begDate.getTime());
		args.putLong("end_date", endDate.getTime());
		categoryFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, categoryFragment).commit();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.category_view);
	}

	@Override
	public String getScreenName() {
		return "Category View";
	}

	@Override
	public void refreshView() {
		if (categoryFragment != null) {
			categoryFragment.startLoad();
		}
	}
}
