/*
 * Shows two tabs, a list of split groups and a balance view, in a ViewPager driven by sliding
 * tabs. Both fragments are reloaded when the base activity asks for a view refresh and when a
 * "sync_complete" broadcast reaches the receiver. When the activity is recreated, onCreate first
 * reuses the fragments the FragmentManager restored and creates only the missing ones. This keeps
 * the adapter, the receiver and the refresh methods working on the instances that are actually
 * attached. The toolbar refresh button appears only while caching is off; it logs an event and
 * requests a split-only sync.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.Toast;

import com.branevex.adapters.SplitGroupsPagerAdapter;
import com.branevex.config.AppConfig;
import com.branevex.fragments.SplitBalanceFragment;
import com.branevex.fragments.SplitGroupsFragment;
import com.branevex.sync.SyncUtils;
import com.branevex.views.SlidingTabLayout;
import com.branevex.whizlib.R;

import java.util.List;

public class SplitGroupsActivity extends BaseActivity {

    SplitGroupsFragment splitGroupsFragment;
    SplitBalanceFragment splitBalanceFragment;
    SlidingTabLayout slidingTabLayout;
    ViewPager groupsPager;
    SplitGroupsPagerAdapter splitGroupPagerAdapter;

    public static final String TAG = "SplitGroupsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Split");
         // groups_pager comes from the split_groups layout set in initContentView; if the view is
         // absent, no fragments, adapter or tabs are created here.
         groupsPager = (ViewPager)findViewById(R.id.groups_pager);
         if (groupsPager != null) {
             // After recreation the FragmentManager has already re-attached the old fragments, so
             // they are looked up rather than replaced by fresh ones that would not be the
             // instances on screen.
             if (savedInstanceState != null) {
                 findRestoredFragments();
             }
             if (splitGroupsFragment == null) {
                 splitGroupsFragment = new SplitGroupsFragment();
             }
             if (splitBalanceFragment == null) {
                 splitBalanceFragment = new SplitBalanceFragment();
             }
             splitGroupPagerAdapter = new SplitGroupsPagerAdapter(getSupportFragmentManager(), splitGroupsFragment, splitBalanceFragment);
             groupsPager.setAdapter(splitGroupPagerAdapter);
             slidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
             slidingTabLayout.setViewPager(groupsPager);
         }
    }

    /**
     * Keeps the last restored instance of each fragment type. When getFragments returns null, both
     * fields stay null and onCreate builds new fragments.
     */
    private void findRestoredFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof SplitGroupsFragment) {
                splitGroupsFragment = (SplitGroupsFragment) fragment;
            } else if (fragment instanceof SplitBalanceFragment) {
                splitBalanceFragment = (SplitBalanceFragment) fragment;
            }
        }
    }

    @Override
    public void initializeView() {
        splitGroupsFragment.startLoad();
        splitBalanceFragment.startLoad();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.split_groups);
    }

    @Override
    protected void initializeData() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean showRefresh() {
        // Refresh shows only when AppConfig.cacheEnabled is false.
        return !AppConfig.cacheEnabled;
    }

    @Override
    protected void onRefreshClicked() {
        Bundle bundleGa = new Bundle();
        bundleGa.putString("source", "Toolbar");
        logEvent("Split Refresh", bundleGa);
        // Requests a sync limited to split data and tells the user with a long toast.
        SyncUtils.TriggerSyncSplitDataOnly(this);
        Toast.makeText(this, "Syncing split transactions", Toast.LENGTH_LONG).show();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override public void refreshView() {
        super.refreshView();
        // Runs after the base refresh, so both tabs reload whatever the base refresh has changed.
        splitBalanceFragment.startLoad();
        splitGroupsFragment.startLoad();
    }

    @Override
    public BroadcastReceiver getUpdatesHandler() {
        return updatesHandler;
    }

    @Override
    public IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        // Only this action is matched, so other broadcasts never reach updatesHandler.
        filter.addAction("sync_complete");
        return filter;
    }

    /**
     * Built once per activity, so getUpdatesHandler always returns the same receiver instance,
     * which reloads both tabs.
     */
    private final BroadcastReceiver updatesHandler = new SplitGroupsUpdatesReceiver(this);
}
