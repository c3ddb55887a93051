/*
 * Entry screen for splitting a transaction, with one button for a new group and one for existing
 * groups, each wired to a listener holding this fragment. It reads the transaction id from the
 * activity's intent extras when its view is created.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branevex.whizlib.R;

public class SplitStartFragment extends BaseFragment {

	private int selectedTransactionId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle extras = getActivity().getIntent().getExtras();
		// getInt with no default gives 0 when the extra is missing, not the -1 that the new-group
		// screen treats as no transaction.
		selectedTransactionId = extras.getInt("USER_TRANSACTION_ID");

		View rootView = inflater.inflate(R.layout.fragment_split_start,
				container, false);

		Button newGrpButton = (Button) rootView.findViewById(R.id.newGrpBtn);
		Button existingGrpButton = (Button) rootView.findViewById(R.id.existingGrpBtn);

		newGrpButton.setOnClickListener(new OpenNewGroupClickListener(this));
		existingGrpButton.setOnClickListener(new OpenExistingGroupsClickListener(this));

		return rootView;
	}

	@Override
	protected final void loadData() {

	}

	@Override
	public final void refreshData() {

	}
}
