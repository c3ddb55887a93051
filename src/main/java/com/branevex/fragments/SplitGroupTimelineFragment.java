/*
 * Builds a split group's timeline as a stack of monthly fragments inside a scroll view. loadData
 * looks up the "me" contact and, once per fragment instance, the group's latest and earliest
 * transaction dates. When no monthly fragment exists yet, refreshData creates one for the month of
 * the latest transaction through createTxnFragment, or shows the no-data layout if the group has
 * none. createTxnFragment adds a month only when it holds at least one transaction, and it toggles
 * the pull-to-update banner. Swipe refresh, scroll and add-button events go to helper listener
 * classes that each receive this fragment.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplitGroupTimelineFragment extends BaseFragment {
	LinearLayout monthlyFragmentsContainer;
	CustomScrollView transactionsScroll;
	LinearLayout pullToUpdateLayout;
	RelativeLayout noDataLayout;
	FloatingActionButton addButton;


	Contact meContact;

	/**
	 * Holds every monthly fragment created here; refreshData builds the first month only while
	 * this list is empty.
	 */
	List<SplitGroupMonthlyTimelineFragment> monthlyFragments = new ArrayList<>();
	List<String> monthLabels = new ArrayList<>();
	List<ArrayList<SplitTransaction>> monthlyTransactions = new ArrayList<>();
	String groupId;
	/**
	 * -1 means not loaded yet; loadData queries each date only while it is still -1, so both
	 * values stay cached across reloads.
	 */
	long earliestTxnDate = -1;
	private long latestTxnDate = -1;
	SplitTransactionDataDao txnDataDao = null;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.split_fragment_groups_timeline, container, false);
		groupId = getArguments().getString("PROPERTY_SPLIT_GROUP_ID");
		transactionsScroll = (CustomScrollView)view.findViewById(R.id.transactions_scroll);
		monthlyFragmentsContainer = (LinearLayout)view.findViewById(R.id.groupMonthlyTimelineFragmentsContainer);
		pullToUpdateLayout = (LinearLayout)view.findViewById(R.id.pull_to_update_layout);
		setSwipeRefreshLayout((SwipeRefreshLayout)view.findViewById(R.id.swipe));
		// Swipe refresh starts disabled; the scroll view's enabled-change listener attached below
		// is given this fragment.
		getSwipeRefreshLayout().setEnabled(false);
		getSwipeRefreshLayout().setOnRefreshListener(new SplitGroupRefreshListener(this));
		transactionsScroll.setEnabledChangeListener(new SplitGroupRefreshEnabledListener(this));
		// The banner stays hidden until createTxnFragment decides to show it.
		pullToUpdateLayout.setVisibility(View.GONE);
		noDataLayout = (RelativeLayout)view.findViewById(R.id.no_data_layout);
		addButton = (FloatingActionButton)view.findViewById(R.id.add_button);
		addButton.setOnClickListener(new SplitGroupAddClickListener(this));

		return view;
	}

	final void createTxnFragment(Date begDate, Date endDate, String groupId, boolean resetFrag) {
		Log.d("BaseFragment", "Entered SplitGroupTimelineFragment.createTxnFragment(Date begDate, Date endDate, String splitGroupId, boolean replaceFragment), latestTxnDate:"+ latestTxnDate);
		// count stays -1 when getting the DAO or running the count throws, since the SQLException
		// is swallowed, and then no fragment is created.
		int count =-1;
		try {
			if (txnDataDao == null) {
				txnDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
			}
			if (txnDataDao != null){
				count = txnDataDao.getCountOfTransactionsBetweenDates(groupId, begDate.getTime(),endDate.getTime());
			}
		} catch (SQLException e) {
		}
		// Months without transactions get no fragment, so empty months never appear in the
		// timeline.
		if(count > 0 ) {
			Bundle args = new Bundle();
			// These argument keys are the ones SplitGroupMonthlyTimelineFragment reads in
			// onCreateView.
			args.putLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE", begDate.getTime());
			args.putString("PROPERTY_SPLIT_GROUP_ID", groupId);
			SplitGroupMonthlyTimelineFragment fragment = new SplitGroupMonthlyTimelineFragment();
			fragment.setArguments(args);

			// With resetFrag the new month replaces the fragments in the container; otherwise it
			// is appended below the months already shown.
			if (resetFrag) {
				getFragmentManager().beginTransaction().replace(R.id.groupMonthlyTimelineFragmentsContainer, fragment).commitAllowingStateLoss();
			} else {
				getFragmentManager().beginTransaction().add(R.id.groupMonthlyTimelineFragmentsContainer, fragment).commitAllowingStateLoss();
			}

			monthlyFragments.add(fragment);
			// Example: with the earliest transaction on March 10, a fragment for April 1 shows the
			// banner with a 1000 ms slide-up, while one for March 1 is earlier than that date and
			// hides it.
			if (earliestTxnDate != -1 && begDate.getTime() >= earliestTxnDate) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
				animation.setDuration(1000);
				pullToUpdateLayout.startAnimation(animation);
				pullToUpdateLayout.setVisibility(View.VISIBLE);
			} else {
				pullToUpdateLayout.setVisibility(View.GONE);
			}
		}


	}


	@Override
	protected final void loadData() {
		Log.d("BaseFragment", "Entered SplitGroupTimelineFragment.initializeData, latestTxnDate:" + latestTxnDate);
		try {
			DaoFactory.getSplitTransactionDao(getConnection());
			if (txnDataDao == null) {
				txnDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
			}
			ContactDao contactDao = DaoFactory.getContactDao(getConnection());
			meContact = contactDao.getFirstMeContact();
			monthLabels.clear();
			monthlyTransactions.clear();
			// With a null groupId both dates stay -1, so refreshData shows the no-data layout.
			if (groupId != null && latestTxnDate == -1) {
				latestTxnDate = txnDataDao.getLatestTransactionDateByGroupId(groupId);
			}
			if (groupId != null && earliestTxnDate == -1) {
				earliestTxnDate = txnDataDao.getEarliestTransactionDateByGroupId(groupId);
			}
		} catch (SQLException e) {
			Log.e("BaseFragment", "", e);
		}
	}

	@Override
	public final void refreshData() {
		Log.d("BaseFragment", "Entered SplitGroupTimelineFragment.refreshView, latestTxnDate:" + latestTxnDate);
		// The check keeps repeated refreshes from adding the first month again.
		if (monthlyFragments.size() == 0) {
			Log.d("BaseFragment", "Entered SplitGroupTimelineFragment.createTxnFragment(), latestTxnDate:" + latestTxnDate);
			// latestTxnDate is -1 only when loadData had no group id or the query failed.
			if (latestTxnDate != -1) {
				// begDate and endDate are inherited fields, overwritten here with the latest
				// month's bounds.
				begDate = DateUtils.startOfMonth(new Date(latestTxnDate));
				endDate = DateUtils.endOfMonth(new Date(latestTxnDate));
				createTxnFragment(begDate, endDate, groupId, true);
				noDataLayout.setVisibility(View.GONE);
			}
			else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
		if (transactionsScroll != null) {
			// Each refresh scrolls back to the top and attaches a new bottom-reached listener
			// given this fragment.
			transactionsScroll.setScrollPosition(0);
			transactionsScroll.setBottomReachedListener(new SplitGroupBottomReachedListener(this));
		}
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity result, whatever its request or result code, reloads the timeline.
		startLoad();
	}
}
