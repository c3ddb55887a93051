/*
 * Lists the split groups that are neither deleted nor adhoc as cards in a RecyclerView, with a
 * no-data view when there are none. loadData reads the groups from the database into a field, and
 * refreshData hands that list to the adapter or toggles the no-data view. The add button's
 * listener receives this fragment, and openCreateGroup launches the group creation screen with
 * request code 1, which onActivityResult treats apart from any other request.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.activities.CreateGroupActivity;
import com.branevex.adapters.SplitGroupsAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SplitGroupsFragment extends BaseFragment {
	List<SplitGroup> groups;
	Contact meContact;
	private RecyclerView groupCardsList;
	private RecyclerView.LayoutManager layoutManager;
	private SplitGroupsAdapter groupsAdapter;
	private FloatingActionButton addButton;
	private View noDataView;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_split_groups, container, false);		
		noDataView = view.findViewById(R.id.no_data_layout);
		groupCardsList = (RecyclerView) view.findViewById(R.id.groupCardsList);
		// groups is still null here unless loadData has already run; refreshData later passes the
		// loaded list through setGroups.
		groupsAdapter = new SplitGroupsAdapter(getActivity(), groups);
		groupCardsList.setAdapter(groupsAdapter);
		layoutManager = new LinearLayoutManager(getActivity());
		groupCardsList.setLayoutManager(layoutManager);
		addButton = (FloatingActionButton)view.findViewById(R.id.add_button);
		addButton.setOnClickListener(new SplitGroupsAddClickListener(this));

		return view;
	}


	final void openCreateGroup() {
		final Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
		intent.putExtra("PROPERTY_NEW_GROUP_CREATION", true);
		// Request code 1 is the value onActivityResult checks to tell this launch apart from
		// others.
		startActivityForResult(intent, 1);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1, RESULT_OK opens the creation screen again and any other result does
		// nothing; only results of other requests reload the list.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				openCreateGroup();
			}
		}
		else {
			startLoad();
		}
	}

	@Override
	protected final void loadData() {
		try
		{
			SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(getConnection());
			ContactDao contactDao = DaoFactory.getContactDao(getConnection());	
			meContact = contactDao.getFirstMeContact();
			List<SplitGroup> groupsList = splitGroupDao.getAllUndeletedGroups();
			// A new list is built on each load; if the group query throws, groups keeps its
			// previous value.
			groups = new ArrayList<>();
			if(groupsList != null)
			{
				for (SplitGroup s: groupsList) {
					// Adhoc groups are dropped, so only the remaining undeleted groups reach the
					// adapter.
					if (!s.isAdhoc()) {
						groups.add(s);
					}
				}
			}
		}
		catch (SQLException e) {
			Log.e("SplitGroupsActivity", "", e);
		}
	}

	@Override
	public final void refreshData() {
		// A null or empty list shows the no-data view and leaves the adapter's previous groups in
		// place.
		if (groups == null || groups.size() == 0)
		{
			noDataView.setVisibility(View.VISIBLE);
			groupCardsList.setVisibility(View.GONE);
		}
		else {
			groupCardsList.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			groupsAdapter.setGroups(groups);
		}
	}
}
