/*
 * Shows income transactions in two tabs, Income and Transfer Ins, each backed by a fragment and
 * using its own layout. createTransactionFragments builds both fragments once with the same period
 * type and dates; later calls only refresh. Tab order from getTabs matches the fragment order and
 * getTabIndex.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.branevex.fragments.BaseFragment;
import com.branevex.fragments.IncomeTransactionsFragment;
import com.branevex.fragments.TransferInsTransactionsFragment;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncomeTransactionActivity extends BaseTransactionActivity
{
    private List<BaseTransactionActivity.TabInfo> tabInfoList = new ArrayList<BaseTransactionActivity.TabInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.income_transactions_title);
    }
    @Override
    public String getScreenName()
    {
        return "Income Txn View";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_transactions_income);
    }

    @Override
    protected void createTransactionFragments()
    {
        if (simplePageAdapter.getCount() == 0) {
            // both dates are shifted by -5
            Date startDate = DateUtils.addDays(begDate, -5);
            Date endDate = DateUtils.addDays(this.endDate, -5);

            Bundle bundle = new Bundle();
            bundle.putString("viewType", "income");
            bundle.putString("period_type", this.periodType);
            bundle.putLong("beg_date", startDate.getTime());
            bundle.putLong("end_date", endDate.getTime());
            BaseFragment incomeTransactionsFragment = new IncomeTransactionsFragment();
            incomeTransactionsFragment.setArguments(bundle);
            this.simplePageAdapter.addFragment(incomeTransactionsFragment);

            Bundle bundle2 = new Bundle();
            bundle2.putString("viewType", "transfer-ins");
            bundle2.putString("period_type", this.periodType);
            bundle2.putLong("beg_date", startDate.getTime());
            bundle2.putLong("end_date", endDate.getTime());
            BaseFragment transferInsTransactionsFragment = new TransferInsTransactionsFragment();
            transferInsTransactionsFragment.setArguments(bundle2);
            this.simplePageAdapter.addFragment(transferInsTransactionsFragment);
        } else
            refreshView();

    }

    protected int getTabIndex(String viewType)
    {
        int index;
        // Only "Transfer Ins", in any case, gives 1; "Income" and every other value give 0.
        if(!"Income".equalsIgnoreCase(viewType) && "Transfer Ins".equalsIgnoreCase(viewType))
            index = 1 ;
        else
            index = 0;
        return index;
    }

    protected List<BaseTransactionActivity.TabInfo> getTabs()
    {
        // Built once and reused; each tab carries only a title.
        if (this.tabInfoList.isEmpty())
        {
            this.tabInfoList.add(new BaseTransactionActivity.TabInfo(this, "Income",null,0));
            this.tabInfoList.add(new BaseTransactionActivity.TabInfo(this, "Transfer Ins",null,0));
        }
        return this.tabInfoList;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        return super.onOptionsItemSelected(menuItem);
    }

}
