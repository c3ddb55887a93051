/*
 * Shows one split group as two tabs, a timeline and a balance view, both given the group id from
 * the launching intent. The screen also offers edit and delete actions. initializeData counts the
 * group's transactions, and onDeleteMenuItemClicked uses that count either to refuse deletion with
 * an Ok dialog or to ask for confirmation and pass a Yes to DeleteSplitGroupListener. Editing
 * opens CreateGroupActivity, and every return from it calls initializeDataAsync. A "sync_complete"
 * broadcast reloads both tabs through SplitGroupsTimelineUpdatesReceiver.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.adapters.SplitTimelinePagerAdapter;
import com.branevex.config.AppConfig;
import com.branevex.fragments.SplitBalanceFragment;
import com.branevex.fragments.SplitGroupTimelineFragment;
import com.branevex.sync.SyncUtils;
import com.branevex.views.SlidingTabLayout;
import com.branevex.whizlib.R;

import java.sql.SQLException;

public class SplitGroupsTimelineActivity extends BaseActivity {

    SplitGroupTimelineFragment splitGroupTimelineFragment;
    SplitBalanceFragment splitBalanceFragment;
    SlidingTabLayout slidingTabLayout;
    ViewPager groupsPager;
    SplitTimelinePagerAdapter splitGroupPagerAdapter;
    String groupId;

    /**
     * The delete listener passes this and msgText to DeleteSplitGroupTask.
     */
    ProgressBar progress;
    TextView msgText;

    /**
     * Starts at 1 so deletion stays refused until initializeData has counted; if the count query
     * throws, the value is left as it was.
     */
    int countOfTransactionsForGroup = 1;

    public static final String TAG = "SplitGrpsTimeActivity";

    public static final int REQUEST_EDIT_GROUP = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progress = (ProgressBar) findViewById(R.id.msgProgressBar);
        msgText  = (TextView) findViewById(R.id.msgText);

        // The intent must carry extras. PROPERTY_SPLIT_GROUP_ID picks the group, and
        // PROPERTY_SPLIT_GROUP_NAME, when present, becomes the title, otherwise the title is
        // "Statement".
        Bundle parameters = getIntent().getExtras();
        groupId = parameters.getString("PROPERTY_SPLIT_GROUP_ID");
        String title = parameters.getString("PROPERTY_SPLIT_GROUP_NAME");

        if (title != null) {
            setTitle(title);
        } else {
            setTitle("Statement");
        }
        groupsPager = (ViewPager)findViewById(R.id.groups_pager);
        if (groupsPager != null) {
            splitGroupTimelineFragment = new SplitGroupTimelineFragment();
            splitBalanceFragment = new SplitBalanceFragment();
            // Both fragments get the same group id argument, so the timeline and balance tabs
            // always describe the same group.
            Bundle b = new Bundle();
            b.putString("PROPERTY_SPLIT_GROUP_ID", groupId);
            splitGroupTimelineFragment.setArguments(b);
            splitBalanceFragment.setArguments(b);
            splitGroupPagerAdapter = new SplitTimelinePagerAdapter(getSupportFragmentManager(), splitGroupTimelineFragment, splitBalanceFragment);
            groupsPager.setAdapter(splitGroupPagerAdapter);
            slidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
            slidingTabLayout.setViewPager(groupsPager);
        }
    }

    @Override
    public void initializeView() {
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.split_groups_timeline);
    }

    @Override protected void initializeData() {
        // Both date bounds are passed as -1L. On a SQLException the error is only logged and
        // countOfTransactionsForGroup keeps its previous value.
        try {
            //check if any transactions exist for this group.
            countOfTransactionsForGroup = DaoFactory.getSplitTransactionDataDao(getConnection()).getCountOfTransactionsBetweenDates(groupId, -1L, -1L);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean showRefresh() {
        return !AppConfig.cacheEnabled;
    }

    @Override
    protected void onRefreshClicked() {
        Bundle bundleGa = new Bundle();
        bundleGa.putString("source", "Toolbar");
        logEvent("Split Refresh", bundleGa);
        SyncUtils.TriggerSyncSplitDataOnly(this);
        Toast.makeText(this, "Syncing split transactions", Toast.LENGTH_LONG).show();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override
    public BroadcastReceiver getUpdatesHandler() {
        return updatesHandler;
    }

    @Override
    public IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("sync_complete");
        return filter;
    }

    @Override
    public boolean isEditEnabled() {
        return true;
    }

    @Override
    protected boolean onEditMenuItemClicked() {
        // Opens CreateGroupActivity with the new-group flag set to false and this group's id; the
        // result comes back to onActivityResult.
        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("PROPERTY_NEW_GROUP_CREATION", false);
        intent.putExtra("PROPERTY_SPLIT_GROUP_ID", groupId);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, including a cancelled edit, so data is reloaded
        // after any return.
        initializeDataAsync();
    }

    @Override
    public boolean isDeleteEnabled() {
        return true;
    }

    @Override
    protected boolean onDeleteMenuItemClicked() {
        // A count of 3 shows only an Ok dialog that dismisses itself. A count of 0, or anything
        // not above 0, shows Yes/No, and Yes starts the delete task.
        if (countOfTransactionsForGroup > 0) {
            AlertDialog.Builder alertDialogBuilderGrp = new AlertDialog.Builder(this);
            alertDialogBuilderGrp.setMessage("You may not delete this group as there are pending transactions between the group members.").setNeutralButton("Ok", new SplitGroupsTimelineNeutralListener(this)).show();
        } else {
            AlertDialog.Builder alertDialogBuilderGrp = new AlertDialog.Builder(this);
            alertDialogBuilderGrp.setMessage("Are you sure you want to delete this group?").setPositiveButton("Yes", new DeleteSplitGroupListener(this)).setNegativeButton("No", new SplitGroupsTimelineCancelListener(this)).show();
        }
        return true;
    }

    @Override
    public boolean isHomeEnabled() {
        return super.isHomeEnabled();
    }

    /**
     * Built once so getUpdatesHandler always hands back the same receiver, which reloads both tabs
     * of this screen.
     */
    private final BroadcastReceiver updatesHandler = new SplitGroupsTimelineUpdatesReceiver(this);
}
