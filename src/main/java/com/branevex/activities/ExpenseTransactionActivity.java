/*
 * Shows spending transactions in three tabs, Spend, Transfers and Cash WDL, each backed by a
 * fragment. createTransactionFragments builds the three fragments once. Each one gets a viewType,
 * plus the period type and the begin and end dates in milliseconds from the base class; later
 * calls only refresh. getTabs and getTabIndex keep the same order as the fragments are added:
 * position 0 is spending, 1 transfers, 2 cash.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.branevex.fragments.BaseTransactionsFragment;
import com.branevex.fragments.CashWithdrawalTransactionsFragment;
import com.branevex.fragments.SpendTransactionsFragment;
import com.branevex.fragments.TransferTransactionsFragment;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class ExpenseTransactionActivity extends BaseTransactionActivity
{

    private List<BaseTransactionActivity.TabInfo> tabInfoList = new ArrayList<BaseTransactionActivity.TabInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.spend_transactions_title);
    }
    @Override
    public String getScreenName()
    {
        return "Expense Txn View";
    }

    /**
     * Maps a view type name to a tab position, ignoring case: "Transfers" gives 1, "Cash WDL"
     * gives 2, and "Expenses" or any other value gives 0.
     */
    @Override
    protected int getTabIndex(String viewType)
    {
        int index = 0;
        if("Expenses".equalsIgnoreCase(viewType))
            index = 0;
        if("Transfers".equalsIgnoreCase(viewType))
            index = 1;
        if("Cash WDL".equalsIgnoreCase(viewType))
            index = 2;
        return index;
    }

    @Override
    protected void createTransactionFragments()
    {
        // An empty adapter means this is the first call, so the fragments are added; afterwards
        // refreshView runs instead, so fragments are never added twice.
        if (simplePageAdapter.getCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("viewType", "expenses");
            bundle.putString("period_type", this.periodType);
            bundle.putLong("beg_date", this.begDate.getTime());
            bundle.putLong("end_date", this.endDate.getTime());
            BaseTransactionsFragment expenseTransactionsFragment = new SpendTransactionsFragment();
            expenseTransactionsFragment.setArguments(bundle);
            this.simplePageAdapter.addFragment(expenseTransactionsFragment);

            Bundle bundle2 = new Bundle();
            bundle2.putString("viewType", "transfers");
            bundle2.putString("period_type", this.periodType);
            bundle2.putLong("beg_date", this.begDate.getTime());
            bundle2.putLong("end_date", this.endDate.getTime());
            BaseTransactionsFragment transferTransactionsFragment = new TransferTransactionsFragment();
            transferTransactionsFragment.setArguments(bundle2);
            this.simplePageAdapter.addFragment(transferTransactionsFragment);

            Bundle bundle3 = new Bundle();
            bundle3.putString("viewType", "cash");
            bundle3.putString("period_type", this.periodType);
            bundle3.putLong("beg_date", this.begDate.getTime());
            bundle3.putLong("end_date", this.endDate.getTime());

            BaseTransactionsFragment cashTransactionsFragment = new CashWithdrawalTransactionsFragment();
            cashTransactionsFragment.setArguments(bundle3);
            this.simplePageAdapter.addFragment(cashTransactionsFragment);

        } else
            refreshView();

    }
    @Override
    protected List<BaseTransactionActivity.TabInfo> getTabs()
    {
        // The list is built once and reused; each tab has only a title, with null and 0 for the
        // other arguments.
        if (this.tabInfoList.isEmpty())
        {
            this.tabInfoList.add(new BaseTransactionActivity.TabInfo(this, "Spend",null,0));
            this.tabInfoList.add(new BaseTransactionActivity.TabInfo(this, "Transfers",null,0));
            this.tabInfoList.add(new BaseTransactionActivity.TabInfo(this, "Cash WDL",null,0));
        }
        return this.tabInfoList;
    }

    /**
     * Delegates to the base class unchanged, as does onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        return super.onOptionsItemSelected(menuItem);
    }

}
