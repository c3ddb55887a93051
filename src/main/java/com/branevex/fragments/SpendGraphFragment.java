/*
 * Draws the cumulative expense total across a period as a filled line graph. loadData queries
 * expense transactions between the inherited begDate and endDate and sums their amounts per day
 * into dailyTotals. For a month period with no expenses, it falls back to the previous month and
 * moves begDate and endDate to match. refreshData then walks every day of the range and plots the
 * running total, so loadData must run first or every point is zero.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.graph.GraphDataSet;
import com.branevex.graph.GraphPoint;
import com.branevex.graph.LineGraph;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class SpendGraphFragment extends BaseFragment {

	LineGraph graph;

	private EmptyMarker listener;

	/**
	 * Keys are start-of-day dates kept in sorted order; the map is cleared and rebuilt on each
	 * load.
	 */
	private TreeMap<Date, Double> dailyTotals = new TreeMap<>();

	/**
	 * Enables the single fallback step to the previous month in loadData.
	 */
	private boolean allowPeriodFallback = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_spend_graph, container, false);

		graph = (LineGraph) view.findViewById(R.id.spend_graph);

		return view;
	}

	/**
	 * Queries the DB for internal model
	 */
	@Override
	protected final void loadData() {
		if(getActivity() == null) {
			return;
		}

		final ConnectionSource conn = getConnection();
		if(conn == null) {
			return;
		}

		try {

            dailyTotals.clear();

            UserTransactionDao dao = DaoFactory.getUserTransactionDao(conn, true);
            List<UserTransaction> txns = dao.getExpenseTxnList(begDate, endDate);

            // One day before begDate lands in the previous month, whose first and last days form
            // the new range. begDate and endDate move only if that month has expenses, so
            // refreshData plots the range the data came from.
            if(allowPeriodFallback && "month".equalsIgnoreCase(periodType) && txns.isEmpty()) {
                Date priorMonth = DateUtils.addDays(begDate, -1);
                Date rangeStart = DateUtils.startOfMonth(priorMonth);
                Date rangeEnd = DateUtils.endOfMonth(rangeStart);

                txns = dao.getExpenseTxnList(rangeStart, rangeEnd);
                if(!txns.isEmpty()) {
                    begDate = rangeStart;
                    endDate = rangeEnd;
                }
            }

			Date day;
			for(UserTransaction txn : txns) {

				// Amounts on the same day add up: 100 and 40 on one day store 140 under that day's
				// start-of-day key.
				day = DateUtils.startOfDay(txn.getTxnDate());

				Double total = dailyTotals.get(day);
				if(total == null) {
					total = new Double(0.0);
				}
				total += txn.getAmount();

				dailyTotals.put(day, total);
			}

		} catch (Exception e) {
			Log.e("BaseFragment", "error initializing spend data", e);
		}

	}

	@Override
	public final void refreshData() {
		GraphDataSet axisData = new GraphDataSet();
		axisData.setColor(Color.parseColor("#FFBB33"));
		axisData.setShowingPoints(false);

		Date day = DateUtils.startOfDay(begDate);
		double total = 0f;
		int i = 0;
		Double val;
		// Loops until day passes endDate, so both endpoints are included. With 100 on day 0 and 50
		// on day 2 the points are (0,100), (1,100) and (2,150), and the Y range runs from 0 to
		// 180, 20 percent above the final total.
		while(!DateUtils.isBeforeDay(endDate, day)) {
			val = dailyTotals.get(day);
			total += val != null ? val : 0f;

			axisData.addPoint(new GraphPoint(i, total));

			day = DateUtils.addDays(day, 1);
			i++;
		}

		graph.clearLines();

		if(axisData.getSize() > 0) {
			graph.setRangeY(0, (float) (total * 1.2));
			graph.addLine(axisData);
			graph.setLineToFill(0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			if (activity instanceof EmptyMarker) {
				listener = (EmptyMarker) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
