package com.branevex.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.branevex.FragmentTabsAdapter;
import com.branevex.fragments.BaseFragment;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * Base of the transaction list screens. Subclasses add their fragments to simplePageAdapter in
 * createTransactionFragments; with tabs enabled each page gets a tab from getTabs, and the
 * "viewType" extra picks the first tab shown through getTabIndex. The "filter" extra names what
 * the lists are filtered on.
 */
public abstract class BaseTransactionActivity extends BaseActivity {

	protected String filter;
	protected FragmentTabsAdapter simplePageAdapter;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		filter = getIntent().getStringExtra("filter");
		super.onCreate(savedInstanceState);
		simplePageAdapter = new FragmentTabsAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_transactions);
	}

	/**
	 * Adds the fragments on the first call; later calls refresh them.
	 */
	protected abstract void createTransactionFragments();

	/**
	 * The tabs, one per fragment, in the order the fragments are added.
	 */
	protected abstract List<TabInfo> getTabs();

	/**
	 * Index of the tab for a "viewType" extra.
	 */
	protected abstract int getTabIndex(String viewType);

	public boolean isTabsEnabled() {
		return true;
	}

	@Override
	public void initializeView() {
		createTransactionFragments();
		if (viewPager != null && viewPager.getAdapter() == null && simplePageAdapter.getCount() > 0) {
			viewPager.setAdapter(simplePageAdapter);
			List<TabInfo> tabs = getTabs();
			if (tabLayout != null) {
				if (isTabsEnabled() && tabs != null) {
					for (TabInfo tabInfo : tabs) {
						TabLayout.Tab tab = tabLayout.newTab().setText(tabInfo.title);
						if (tabInfo.icon != 0) {
							tab.setIcon(tabInfo.icon);
						}
						tabLayout.addTab(tab);
					}
					viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
					tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
					tabLayout.setVisibility(android.view.View.VISIBLE);
				} else {
					tabLayout.setVisibility(android.view.View.GONE);
				}
			}
			int index = getTabIndex(getIntent().getStringExtra("viewType"));
			if (index > 0 && index < simplePageAdapter.getCount()) {
				viewPager.setCurrentItem(index);
			}
		}
	}

	/**
	 * Restarts the load of every page.
	 */
	@Override
	public void refreshView() {
		if (simplePageAdapter != null) {
			for (BaseFragment fragment : simplePageAdapter.getFragments()) {
				if (fragment != null) {
					fragment.startLoad();
				}
			}
		}
	}

	/**
	 * A tab of a transaction screen: its title, the arguments of its page and an icon (0 for
	 * none).
	 */
	public static class TabInfo {
		final BaseTransactionActivity activity;
		final String title;
		final Bundle args;
		final int icon;

		public TabInfo(BaseTransactionActivity activity, String title, Bundle args, int icon) {
			this.activity = activity;
			this.title = title;
			this.args = args;
			this.icon = icon;
		}
	}
}
