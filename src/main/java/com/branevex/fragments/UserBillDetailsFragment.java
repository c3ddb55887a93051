/*
 * Shows the user's visible billers and their bills in a vertical RecyclerView backed by
 * BillsAdapter. The inherited loadData fills billers, bill lists and payment templates, but
 * nothing reaches the adapter until refreshData marks the data ready and runs
 * groupTemplatesByBiller. That method groups the templates, rebuilds the visible collections and
 * pushes them to the adapter. A receiver for "biller_type_update" broadcasts is registered only
 * between onResume and onPause.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branevex.BillsAdapter;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.views.RecyclerTouchListener;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class UserBillDetailsFragment extends UserBillBaseFragment {


	private LinearLayout initContainer;
    private RecyclerView billList;
	/**
	 * Created in onCreateView and used by groupTemplatesByBiller, so grouping must not run before
	 * the view exists.
	 */
	BillsAdapter adapter;

	// these lists will have what is actually visible after filters are applied
	// note that the order will not change. a separate list or sort order should be
	// maintained for that
	protected ArrayList<UserBiller> visibleBillers = new ArrayList<UserBiller>();
	/**
	 * Keyed by the biller's getId(), the same key the base class uses in billsByBillerId.
	 */
	protected SparseArray<List<UserBill>> visibleBillsByBillerId = new SparseArray<List<UserBill>>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_user_bill_details,
                container, false);

		initContainer = (LinearLayout) rootView.findViewById(R.id.init_container);
        billList = (RecyclerView) rootView.findViewById(R.id.rv_bill_details);

        billList.setHasFixedSize(true);
        billList.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager billLlm = new LinearLayoutManager(getActivity());
        billLlm.setOrientation(LinearLayoutManager.VERTICAL);


        billList.setLayoutManager(billLlm);
        adapter = new BillsAdapter((BaseActivity) getActivity());
        billList.setAdapter(adapter);


        // The same listener handles touches and, through getScrollListener, scroll events, so both
        // registrations below are needed.
        RecyclerTouchListener touchListener =
                new RecyclerTouchListener(billList, new BillDetailsSelectionModeCallback(this));


        billList.setOnTouchListener(touchListener);
        billList.addOnScrollListener(touchListener.getScrollListener());

		return rootView;
	}

	@Override
	protected final void loadData(){
		super.loadData();
		if (getActivity() == null) return;
		// Keeps grouping blocked after a reload until the parent calls refreshData.
		dataLoaded = false;
	}

	@Override
	public final void refreshData(){
		// Must be set before grouping, because groupTemplatesByBiller returns early while this is
		// false.
		dataLoaded = true;
		groupTemplatesByBiller();
	}

	@Override
	protected final void groupTemplatesByBiller(){
		if (getActivity() == null) return;
		if (!dataLoaded) return;

		super.groupTemplatesByBiller();

		// set visibility states
		initContainer.setVisibility(View.GONE);

        visibleBillsByBillerId.clear();
		visibleBillers.clear();

		// fill up the map of visible bills for each biller, and the visible bills list
		if (billers != null && billers.size() > 0 && billsByBillerId != null){
			// The base loadData puts a bill list in the map for every biller it keeps, so each
			// biller normally gets an entry here.
			for (UserBiller biller : billers){
				List<UserBill> billsForBiller = billsByBillerId.get(biller.getId());

				if (billsForBiller != null)
					visibleBillsByBillerId.put(biller.getId(), billsForBiller);
			}
		}

		// the billers list should contain only the visible billers
		visibleBillers.addAll(billers);

        // The billers keep the reverse due-date order set in loadData; the adapter gets that order
        // unchanged.
        adapter.updateData(visibleBillers, visibleBillsByBillerId, templatesByBillerId, filtersActive);


        // this is just to be safe - if the bills list view was hidden due to some reason,
		// show it now
		billList.setVisibility(View.VISIBLE);
		if (getView() != null)
            getView().setVisibility(View.VISIBLE);
	}

	@Override
	protected final void onPausedHook(){
		super.onPausedHook();
	}

	private final BroadcastReceiver billerTypeReceiver = new BillerTypeChangeReceiver(UserBillDetailsFragment.this);

	@Override
	public void onResume(){
		super.onResume();
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("biller_type_update");
		 // Each registration here is matched by the unregister in onPause, which would throw
		 // IllegalArgumentException for a receiver that is not registered.
		 getActivity().registerReceiver(billerTypeReceiver, intentFilter);
	}

	@Override
	public void onPause() {
	super.onPause();
		getActivity().unregisterReceiver(billerTypeReceiver);
	}
}
