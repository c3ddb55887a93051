/*
 * Draws a bar chart of expense totals per period (month, week, day or year) for a run of periods
 * ending at begDate, with the selected period's total, count and range shown below it.
 * onCreateView fixes the list of period start dates, and loadData sums each expense's amount and
 * count into dataByDate under its period start. refreshData turns those sums into bars, skipping
 * empty periods and padding to at least six, and keeps the selection on a period that has
 * spending. Selection state in selectedDate, selectedIndex and pendingScroll is shared with the
 * listener and runnable objects created here.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TrendFragment extends BaseFragment {

	private Context context;
	BarChart barChart;

	/**
	 * Keys must be the exact Date values from PeriodUtils.getPeriodStart, matching those in
	 * periodDates. A period whose lookup finds nothing counts as zero.
	 */
	HashMap<Date, TrendDataHolder> dataByDate = new HashMap<Date, TrendDataHolder>();
	Date selectedDate = DateUtils.startOfMonth(null);

	/**
	 * Consumed by refreshData, which posts one delayed scroll and then resets the flag.
	 */
	boolean pendingScroll = false;

	PeriodSelectionListener selectionListener = null;

	private TextView selectedPeriodSpend;
	private TextView selectedPeriodCount;
	private TextView selectedPeriod;
	private ProgressBar progressBar;

	private String filter;
	private View monthlySummaryButton;
	private TextView accountTypeView;

	// full | nospend | summary
	private String viewType = "summary";

	// values used while setting up the bar graph
	private float selectedValue = 0;
	private int selectedCount = 0;
	private boolean showProgress = false;

	/**
	 * Oldest first, because each earlier date is inserted at the front.
	 */
	List<Date> periodDates = new ArrayList<Date>();
	/**
	 * Maps each bar label back to its period start, so a label alone identifies the period.
	 */
	HashMap<String, Date> dateByLabel = new HashMap<String, Date>();
	ArrayList<String> labels = new ArrayList<String>();

	private TextView noTrendMessage;

	/**
	 * Gates the first-load positioning block in refreshData.
	 */
	boolean firstLoad = true;

	/**
	 * Set to the last real bar only when padding is added; otherwise it keeps its earlier value.
	 */
	int selectedIndex = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle b = getArguments();
		// getArguments() must be non-null. A missing key gives no filter, and a missing viewType
		// falls back to "summary".
		filter = b.containsKey("filter")? b.getString("filter") : null;
		viewType = b.containsKey("viewType")? b.getString("viewType") : "summary";
		showProgress = b.getBoolean("show_progress", false);

		// collect the start dates of the periods shown in the trend
		periodDates.clear();
		// Walks back from begDate and prepends each step. With month and begDate on 1 June, the
		// list runs from the previous July up to June. Week gives 25 starts seven days apart, day
		// gives 30, year gives 6, and any other periodType leaves the list empty.
		Date locEndDate = begDate;
		if("month".equalsIgnoreCase(periodType)) {

			for (int i = 0; i < 12; i++) {
				periodDates.add(0, locEndDate);
				locEndDate = DateUtils.addMonths(locEndDate, -1);
			}

		} else if("week".equalsIgnoreCase(periodType)) {

			for (int i = 0; i < 25; i++) {
				periodDates.add(0, locEndDate);
				locEndDate = DateUtils.addDays(locEndDate, -1 * 7);
			}
		} else if("day".equalsIgnoreCase(periodType)) {

			for (int i = 0; i < 30; i++) {
				periodDates.add(0, locEndDate);
				locEndDate = DateUtils.addDays(locEndDate, -1);
			}
		} else if("year".equalsIgnoreCase(periodType)) {

			for (int i = 0; i < 6; i++) {
				periodDates.add(0, locEndDate);
				locEndDate = DateUtils.addMonths(locEndDate, -12);
			}
		}

		// Selection starts at the newest period.
		selectedDate = begDate;

		View v = inflater.inflate(R.layout.fragment_trend, container, false);

		barChart = (BarChart) v.findViewById(R.id.barchart);
		barChart.a("");
		barChart.b(true);
		barChart.c(false);
		barChart.d(false);
		barChart.b("");

		barChart.setBackgroundResource(R.drawable.graph_bg);

		View periodDetailsContainer = v.findViewById(R.id.periodDetailsContainer);
		// Only the full view shows the details panel and makes it clickable.
		if (this.isFullView()) {
			periodDetailsContainer.setVisibility(View.VISIBLE);
			periodDetailsContainer.setOnClickListener(new TrendPeriodClickListener(this));
		} else {
			periodDetailsContainer.setVisibility(View.GONE);
		}

		selectedPeriodSpend = (TextView) v.findViewById(R.id.selectedPeriodSpend);
		selectedPeriodCount = (TextView) v.findViewById(R.id.selectedPeriodCount);
		selectedPeriod = (TextView) v.findViewById(R.id.selectedPeriod);
		progressBar = (ProgressBar) v.findViewById(R.id.show_progress);
		monthlySummaryButton = v.findViewById(R.id.monthly_summary_btn);
		accountTypeView = (TextView) v.findViewById(R.id.account_type_tv);

		// The summary button appears only when the view is neither full nor nospend.
		if (!this.isFullView() && !"nospend".equalsIgnoreCase(viewType)) {
			monthlySummaryButton.setVisibility(View.VISIBLE);
		} else {
			monthlySummaryButton.setVisibility(View.GONE);
		}

		noTrendMessage = (TextView)v.findViewById(R.id.no_trend_msg);

		return v;
	}

	private boolean isFullView() {
		return "full".equalsIgnoreCase(viewType);
	}

	@Override
	public final void refreshData() {

		if (getActivity() == null) {
			return;
		}

		// If the selected period has no spending, the selection moves to the newest period that
		// does, and the listener is told. For example, with June empty and May at 300,
		// selectedDate becomes May. If every period is zero, the selection stays where it was.
		TrendDataHolder holder = dataByDate.get(selectedDate);
		float selectedAmount = holder != null ? (float) holder.amount : 0.0f;
		if (selectedAmount == 0.0f) {

			Date newDate = null;
			for (int i = periodDates.size() - 1; i >= 0; i--) {
				Date d = periodDates.get(i);
				TrendDataHolder periodHolder = dataByDate.get(d);
				float periodAmount = periodHolder != null ? (float) periodHolder.amount : 0.0f;
				if (periodAmount == 0.0f) {
					continue;
				}
				newDate = d;
				break;
			}


			if (newDate != null) {
				selectedDate = newDate;

				if (selectionListener != null) {
					selectionListener.onSelect(0, periodDates.size());
				}
			}
		}

		ArrayList<com.github.mikephil.charting.d.c> valueSet = new ArrayList<com.github.mikephil.charting.d.c>();
		labels.clear();
		selectedValue = 0;
		selectedCount = 0;

		int idx = 0;
		// entries counts only real bars, unlike valueSet, which later includes padding. That is
		// why the empty-chart check below uses entries.
		int entries = 0;
		// Only the newest 12 periods get bars. For 25 weeks, startIdx is 13; month (12) and year
		// (6) lists are used in full.
		int startIdx = periodDates.size() > 12 ? periodDates.size() - 12 : 0;
		for (int j = startIdx; j < periodDates.size(); j++) {

			Date d = periodDates.get(j);

			holder = dataByDate.get(d);
			float amount = holder != null ? (float) holder.amount : 0.0f;
			// Periods summing to exactly zero get neither a bar nor a label. The bar index idx
			// therefore counts only non-empty periods and does not match the position in
			// periodDates.
			if (amount == 0.0f) {
				continue;
			}

			int count = holder != null ? holder.count : 0;

			if (d.equals(selectedDate)) {
				selectedValue = amount;
				selectedCount = count;
			}

			String label = periodUtils.formatPeriodLabel(periodType, d, true);
			labels.add(label);
			dateByLabel.put(label, d);
			entries++;

			valueSet.add(new com.github.mikephil.charting.d.c(amount, idx));
			idx++;
		}

		// Fewer than six bars are padded with zero bars and blank labels. With 4 real bars,
		// selectedIndex becomes 3 and padding fills slots 4 and 5.
		if(valueSet.size() < 6) {

			if(valueSet.size() > 0) {
				selectedIndex = valueSet.size() - 1;
			}

			int count = 6 - valueSet.size();
			for(int i=0; i<count; i++) {
				valueSet.add(new com.github.mikephil.charting.d.c(0, idx));
				labels.add("");
				idx++;
			}
		}

		com.github.mikephil.charting.d.b barDataSet = new com.github.mikephil.charting.d.b(valueSet, "");
		barDataSet.f(Color.WHITE);
		barDataSet.a(false);
		barDataSet.a(45f);

		barDataSet.d(getResources().getColor(R.color.bar_normal_color));
		barDataSet.a(getResources().getColor(R.color.bar_selected_color));
		barDataSet.a(new TrendCurrencyValueFormatter(this));

		com.github.mikephil.charting.d.a_2 barData = new com.github.mikephil.charting.d.a_2(labels, barDataSet);

		barChart.a(barData);
		barChart.b(6f, 6f);
		if(firstLoad && valueSet.size() > 0) {

			if(!(valueSet.get(valueSet.size()-1).b() > 0.0)) {
				barChart.a((float)selectedIndex);
				barChart.a(valueSet.get(selectedIndex).f(), barDataSet.a() - 1);
			} else {
				barChart.a(valueSet.get(valueSet.size()-1).f(), barDataSet.a() - 1);
				barChart.a((float)(valueSet.size()-6));
			}
		}

		barChart.b(getResources().getColor(R.color.graph_bg));

		barChart.a(false);

		com.github.mikephil.charting.c.j xAxis = barChart.w();
		xAxis.b(com.github.mikephil.charting.c.k.b);
		xAxis.a(getResources().getColor(R.color.graph_axis_text_color)); 
		xAxis.b(false);
		xAxis.a(false); 
		xAxis.d(0);

		com.github.mikephil.charting.c.l yAxis = barChart.u();
		yAxis.a(getResources().getColor(R.color.graph_axis_text_color));
		yAxis.a(new com.github.mikephil.charting.j.d());
		yAxis.a(false);
		yAxis.b(false);

		com.github.mikephil.charting.c.l rightYaxis = barChart.v();
		rightYaxis.c(false);

		barChart.T().c(false);

		// hide the chart when there is nothing to show
		if (entries == 0) {
			barChart.setVisibility(View.GONE);
			noTrendMessage.setVisibility(View.VISIBLE);
		} else {
			barChart.setVisibility(View.VISIBLE);
			noTrendMessage.setVisibility(View.GONE);
		}

		// The summary view disables tapping. Other views get a listener holding these bars.
		if (!"summary".equalsIgnoreCase(viewType)) {
			barChart
				.a(new TrendChartValueSelectedListener(this, valueSet, barDataSet));
		} else {
			barChart.setClickable(false);
		}

		barChart.k();
		barChart.invalidate();

		// The scroll is posted 30 ms later and runs once per request.
		if (pendingScroll) {
			barChart.postDelayed(new TrendScrollRunnable(this), 30);
			pendingScroll = false;
		}

		// When the selected period has no bar, this shows 0 and "0 Transactions".
		selectedPeriodSpend.setText(Utils.getCurrencyFormatNoDecimals().format(selectedValue));
		Date endDate = PeriodUtils.getPeriodEnd(periodType, selectedDate);
		selectedPeriod.setText(periodUtils.formatPeriod(periodType, selectedDate, endDate));
		selectedPeriodCount.setText(selectedCount + (selectedCount == 1 ? " Transaction" : " Transactions"));

		if(progressBar != null) {
			progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		}

		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}

		if (accountTypeView != null) {
			UserViewFilter viewFilter = UserViewFilter.getInstance();
			if (viewFilter != null) {
				// The tag is hidden when there are no business accounts or billers. Otherwise it
				// names business-only or personal-only filtering, and both sides for any other
				// flag combination.
				if (viewFilter.getBusinessAccountIds().size() == 0 && viewFilter.getBusinessBillerIds().size() == 0) {

					accountTypeView.setVisibility(View.GONE);

				} else {

					accountTypeView.setVisibility(View.VISIBLE);

					if (viewFilter.getShowBusinessAccounts() && !viewFilter.getShowPersonalAccounts()) {
						accountTypeView.setText("business".toUpperCase());
						accountTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
					} else if (!viewFilter.getShowBusinessAccounts() && viewFilter.getShowPersonalAccounts()) {
						accountTypeView.setText("personal".toUpperCase());
						accountTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
					} else {
						accountTypeView.setText("PERSONAL/BUSINESS");
						accountTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
					}
				}
			}
		}
	}

	@Override
	protected final void loadData() {

		if (getActivity() == null) {
			return;
		}

		// Cleared first so that a reload does not add onto old sums. With no connection, the chart
		// is left empty.
		dataByDate.clear();

		ConnectionSource cs = getConnection();
		if (cs != null) {
			try {

				UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs, true);
				List<UserTransaction> expenses;

				// The query spans from the oldest period start to endDate. An empty periodDates
				// makes get(0) throw, which the catch below absorbs, leaving no data.
				Log.w("TrendFragment", "fetching txns for period: " + periodDates.get(0) + " - " + endDate);
				// A non-empty filter uses the filtered query; null and "" both fall through to the
				// unfiltered one.
				if(filter != null && filter.length() != 0) {

					expenses = utDao.getExpenseTrend(filter, periodDates.get(0), endDate);

				} else {
					expenses = utDao.getExpenseTrend(periodDates.get(0), endDate);
				}

				Log.w("TrendFragment", "got txn count: " + expenses.size());
				
				for (UserTransaction expense : expenses) {
					// Each expense is bucketed under its period's start, the same key form as
					// periodDates.
					Date d = PeriodUtils.getPeriodStart(periodType, expense.getTxnDate());

					TrendDataHolder holder = dataByDate.get(d);
					if(holder == null) {
						holder = new TrendDataHolder(this);
						dataByDate.put(d, holder);
					}

					// Sums are kept as double and only cast to float when bars are built.
					holder.amount += expense.getAmount();
					holder.count++;
				}

			} catch (Exception e) {
				Log.e("TrendFragment", "error in initializing trend data", e);
			}
		}
	}

	// state change listeners

	public final void setSelectionListener(PeriodSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public final Date getSelectedDate() {
		return selectedDate;
	}
}
