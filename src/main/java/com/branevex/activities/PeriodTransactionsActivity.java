/*
 * Lists transactions for one period on a single page with tabs turned off. The period type and
 * begin and end dates, held by the base class, are passed to one PeriodTransactionsFragment.
 * refreshView asks that fragment to reload.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.fragments.BaseFragment;
import com.branevex.fragments.PeriodTransactionsFragment;

import java.util.List;

public class PeriodTransactionsActivity extends BaseTransactionActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Transactions");
  }

  @Override
  public String getScreenName() {
    return "Period Txns View";
  }

  @Override
  protected int getTabIndex(String viewType) {
    // Returns 0 for every view type because the screen has only one page.
    return 0;
  }

  @Override
  protected void createTransactionFragments() {

    Bundle categoryTransBundle = new Bundle();
    categoryTransBundle.putString("period_type",periodType);
    // Dates travel as epoch milliseconds. begDate and endDate must be set before this runs, since
    // getTime on a null date throws.
    categoryTransBundle.putLong("beg_date",begDate.getTime());
    categoryTransBundle.putLong("end_date",endDate.getTime());
    categoryTransBundle.putString("viewType", "period");

    PeriodTransactionsFragment categoryTransactionsFragment = new PeriodTransactionsFragment();
    categoryTransactionsFragment.setArguments(categoryTransBundle);
    simplePageAdapter.addFragment(categoryTransactionsFragment);
  }

  @Override
  protected List<TabInfo> getTabs() {
    // Returns null, which goes with isTabsEnabled returning false.
    return null;
  }

  @Override
  public boolean isTabsEnabled() {
    return false;
  }

  @Override
  public void refreshView() {
    // Skips the refresh when the adapter or its fragment list is missing, or when the list is
    // empty. It also skips null entries, so calling it before the fragments exist does nothing.
    if (simplePageAdapter != null) {
      List<BaseFragment> fragments = simplePageAdapter.getFragments();
      if ((fragments != null) && (fragments.size() > 0)) {
        for (BaseFragment f : fragments) {
          if (f != null) {
            f.startLoad();
          }
        }
      }
    }
  }
}
