/*
 * Shows spending for one period, broken down by category. It can also show a cash withdrawal card,
 * the latest transactions, a budget display and, on the summary screen, a trend bar chart. The
 * arguments read in onCreateView choose between a compact top-only mode and a full list mode. The
 * full list mode has per-category rows with fill bars, pie charts and a comparison against the
 * previous period. loadData queries the transaction DAO and fills the totals fields, the cash
 * sums, dayTotals and billsDueAmount. refreshData and populateBarChart then build views only from
 * what the last loadData left in those fields. onCreateView fills periodStarts, and loadData and
 * populateBarChart both depend on it.
 */
package com.branevex.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.CategoryTotal;
import com.branevex.Utils;
import com.branevex.activities.CategoryActivity;
import com.branevex.animation.ResizeHeightAnimation;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SetBudgetDialogFragment;
import com.branevex.filter.UserViewFilter;
import com.branevex.graph.BarEntry;
import com.branevex.graph.BarGraph;
import com.branevex.graph.BudgetSlice;
import com.branevex.graph.PieGraph;
import com.branevex.utils.AppStorage;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.utils.StringUtils;
import com.branevex.utils.TextSizer;
import com.branevex.views.circularprogress.CircularProgressImageView;
import com.branevex.views.circularprogress.ProgressStyle;
import com.branevex.whizlib.R;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI fragment for the dashboard category breakup area
 */
public class PeriodCategoryFragment extends BaseFragment implements com.github.mikephil.charting.h.d {

	/**
	 * Set in onAttach to the hosting activity, then used to build intents, resolve icon files,
	 * read resources and send the spend broadcast after each refresh.
	 */
	Context context;

	private LinearLayout categoryListContainer;
	private View bottomNavContainer;
	PieChart pieChart;
	PieChart pieChartBig;

	private LinearLayout categoryIconContainer;
	private View topCategoryHeader;
	private View topCategoryContainer;

	private View spendBreakdownBtn;

	private TextView accountTypeTv;

	private TextView noCategoryMsg;

	private View allSpendAreasBtn;

	/**
	 * Only loadData in top-only mode fills this, and onPausedHook sets it back to null, so
	 * refreshData checks for null or empty before showing the section.
	 */
	private List<UserTransaction> latestTransactions;
	private LinearLayout txnListContainer;
	private TextView txnTitle;

	/**
	 * Day and month pattern for transaction rows, so a transaction on 5 March shows as "05/03".
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");

	/**
	 * Keyed by the period start that PeriodUtils.getPeriodStart returns. populateBarChart looks
	 * these keys up with the dates in periodStarts, so a period gets a bar only when both sources
	 * produce equal Date values.
	 */
	private HashMap<Date, PeriodTotal> dayTotals = new HashMap<Date, PeriodTotal>();
	/**
	 * Computed once when the fragment is constructed. populateBarChart gives the selected bar
	 * colour only to the period whose start equals this exact Date.
	 */
	Date today = DateUtils.startOfMonth(null);

	/**
	 * True in top-only mode, meaning the compact summary layout. onCreateView sets it to true when
	 * the argument is absent, so only an explicit false gives the full list layout.
	 */
	private boolean showTopOnly = false;
	private boolean viewSummary = false;
	private TextView categoryTitle;
	// displays the tag 'business', 'personal' etc
	private TextView filterLabelTv;
	/**
	 * When true, refreshData skips the monthly cash-forward dialog, even though it still records
	 * the dialog as shown for the month.
	 */
	private boolean firstTimeLoad;

	/**
	 * Set from the arguments. It decides whether the trend graph container is visible, whether
	 * loadData collects trend totals and bills due, and whether the budget views can appear.
	 */
	private boolean fromSummaryActivity;
	private boolean fromSpendSummaryActivity;
	private boolean fromCategoryActivity;

	private View spendContainer;
	private View cashWdlContainer;
	private View latestTxnSection;
	View categoryTitleContainer;

	public TextView totalSpendView;
	private TextView spendPeriod;
	private TextView cashWdlTotal;
	private TextView cashWdlRemaining;
	private ProgressBar cashWdlSpendBar;

	private TextView cashSpent;
	private TextView cashWdlSpendPeriod;
	private ImageView addTxnBtn;

	// used by collapse animation
	int headerHeight;
	/* start Graph */
	private View graphContainer;
	private BarGraph barChart;
	private RelativeLayout budgetSummaryInfoContainer;
	private TextView insideText;
	private TextView monthlyBudgetText;
	private PieGraph budgetPieGraph;
	/* End Graph */

	/* start Card view */
	private CardView topSpendAreaCard;
	private CardView budgetContainerCard;
	/* End Card view */
	private TextView txvDaysLeftText;
	private TextView txvSafeToSpend;
	private TextView billsDueThisMonth;
	private LinearLayout billsDueContainer;
	private CircularProgressImageView cpimvCash;
	private TextView insideTextHidden;
	private TextView txvDaysLeft;
	private LinearLayout budgetSummaryInfoContainerHidden;

	/**
	 * Used as the number of yearly period starts and as the fixed number of bars in
	 * populateBarChart, so the chart always holds six entries, with empty ones padding the front.
	 */
	private static final int no_of_months = 6;
	/**
	 * Number of weekly period starts, 7 days apart, built for the trend range in week mode.
	 */
	private static final int no_of_week = 25;
	/**
	 * Number of daily period starts built for the trend range in day mode.
	 */
	private static final int no_of_days = 30;

	/**
	 * Opens the budget dialog with source "Summary" and shows the soft keyboard first. The
	 * listener is attached after show() and holds the fragment, so the fragment can react once a
	 * budget is set. The fragment must be attached, because both steps go through
	 * fragment.getActivity().
	 */
	static void showSetBudgetDialog(PeriodCategoryFragment fragment) {
		Bundle args = new Bundle();
		args.putString("source", "Summary");
		SetBudgetDialogFragment dialog = new SetBudgetDialogFragment();
		dialog.setArguments(args);
		Utils.showSoftKeyboard(fragment.getActivity());
		dialog.show(fragment.getActivity().getSupportFragmentManager(), "set-budget-dialog");
		dialog.setBudgetSetListener(new BudgetSetListener(fragment));
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Keeps the activity as a plain Context so later code can still reach it through this
		// field.
		context = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The arguments Bundle is required, since its keys are read with no null check on the
		// Bundle itself.
		Bundle args = getArguments();
		// showTopOnly is true when the key is missing. The other flags are true only when their
		// key is present and set to true.
		showTopOnly = !args.containsKey("showTopOnly") || args.getBoolean("showTopOnly");
		viewSummary = args.containsKey("view_summary") && args.getBoolean("view_summary");
		firstTimeLoad = args.containsKey("first_time_load") && args.getBoolean("first_time_load");
		fromSummaryActivity = args.containsKey("from_summary_activity") && args.getBoolean("from_summary_activity");
		fromSpendSummaryActivity = args.containsKey("from_spend_summary_activity")
				&& args.getBoolean("from_spend_summary_activity");
		fromCategoryActivity = args.containsKey("from_category_activity")
				&& args.getBoolean("from_category_activity");

		// The views are bound once here. The fields stay valid while this view hierarchy lives,
		// and refreshData writes into them on each refresh.
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);


		emptyView = rootView.findViewById(R.id.progress_bar);

		categoryTitleContainer = rootView.findViewById(R.id.category_title_container);

		spendContainer = rootView.findViewById(R.id.spend_container);
		/* start Bind controls for Graph */
		latestTxnContainer = (LinearLayout) rootView.findViewById(R.id.latest_txn_container);
		spendBreakdownBtn = rootView.findViewById(R.id.spend_breakdown_btn);
		topSpendAreaCard = (CardView) rootView.findViewById(R.id.top_spend_area_card);
		graphContainer = rootView.findViewById(R.id.graph_container);
		barChart = (BarGraph) rootView.findViewById(R.id.barchart);
		insideText = (TextView) rootView.findViewById(R.id.inside_text);
		monthlyBudgetText = (TextView) rootView.findViewById(R.id.monthly_budget_text);
		budgetPieGraph = (PieGraph) rootView.findViewById(R.id.budget_piegraph);
		budgetContainerCard = (CardView) rootView.findViewById(R.id.budget_container_card);
		budgetSummaryInfoContainer = (RelativeLayout) rootView.findViewById(R.id.budget_summary_info_container);
		budgetSummaryInfoContainerHidden = (LinearLayout) rootView
				.findViewById(R.id.budget_summary_info_container_hidden);
		cpimvCash = (CircularProgressImageView) rootView.findViewById(R.id.cpimv_cash);
		insideTextHidden = (TextView) rootView.findViewById(R.id.inside_text_hidden);
		txvDaysLeft = (TextView) rootView.findViewById(R.id.txv_days_left);
		txvDaysLeftText = (TextView) rootView.findViewById(R.id.txv_days_left_text);
		txvSafeToSpend = (TextView) rootView.findViewById(R.id.txv_safe_to_Spend);
		billsDueThisMonth = (TextView) rootView.findViewById(R.id.bills_due_this_month);
		billsDueContainer = (LinearLayout) rootView.findViewById(R.id.bills_due_this_month_container);

		// Only the four known period types make the spend card open its breakdown. Any other type
		// hides the breakdown button and adds no click handler.
		if ("month".equalsIgnoreCase(periodType) || "year".equalsIgnoreCase(periodType)
				|| "day".equalsIgnoreCase(periodType) || "week".equalsIgnoreCase(periodType)) {

			spendContainer.setOnClickListener(new TouchSpendClickListener(this));
		} else {
			spendBreakdownBtn.setVisibility(View.INVISIBLE);
		}
		latestTxnContainer.setOnClickListener(new TransactionsHeaderClickListener(this));
		/* End Bind controls for Graph */
		allSpendAreasBtn = rootView.findViewById(R.id.all_spend_areas_btn);

		totalSpendView = (TextView) rootView.findViewById(R.id.totalSpend);
		spendPeriod = (TextView) rootView.findViewById(R.id.spend_period);
		accountTypeTv = (TextView) rootView.findViewById(R.id.account_type_tv);

		cashWdlContainer = rootView.findViewById(R.id.cash_wdl_container);
		cashWdlSpendBar = (ProgressBar) rootView.findViewById(R.id.cash_wdl_spend_bar);
		cashWdlTotal = (TextView) rootView.findViewById(R.id.cash_wdl_total);
		cashWdlRemaining = (TextView) rootView.findViewById(R.id.cash_wdl_remaining);
		cashSpent = (TextView) rootView.findViewById(R.id.cash_spent);
		cashWdlSpendPeriod = (TextView) rootView.findViewById(R.id.cash_wdl_spend_period);

		// The cash card gets a click handler under the same four period types. Otherwise it stays
		// unclickable.
		if ("month".equalsIgnoreCase(periodType) || "year".equalsIgnoreCase(periodType)
				|| "day".equalsIgnoreCase(periodType) || "week".equalsIgnoreCase(periodType)) {
			cashWdlContainer.setOnClickListener(new CashClickListener(this));
		}

		latestTxnSection = rootView.findViewById(R.id.latestTxnContainer);
		txnTitle = (TextView) rootView.findViewById(R.id.txn_title);
		txnListContainer = (LinearLayout) rootView.findViewById(R.id.txn_list_container);

		addTxnBtn = (ImageView) rootView.findViewById(R.id.add_txn_btn);
		addTxnBtn.setOnClickListener(new AddTransactionClickListener(this));

		txnTitle.setText("Latest Transactions");

		categoryIconContainer = (LinearLayout) rootView.findViewById(R.id.category_icon_container);
		topCategoryContainer = rootView.findViewById(R.id.top_category_container);
		topCategoryHeader = rootView.findViewById(R.id.top_category_header);
		noCategoryMsg = (TextView) rootView.findViewById(R.id.no_category_msg);
		categoryTitle = (TextView) rootView.findViewById(R.id.category_title);
		filterLabelTv = (TextView) rootView.findViewById(R.id.filter_label_tv);
		categoryListContainer = (LinearLayout) rootView.findViewById(R.id.category_list_container);

		bottomNavContainer = rootView.findViewById(R.id.bottom_nav_container);
		pieChart = (PieChart) rootView.findViewById(R.id.piegraph);
		pieChart.setClickable(true);
		pieChartBig = (PieChart) rootView.findViewById(R.id.piegraph_big);
		pieChartBig.a(new com.github.mikephil.charting.i.n(pieChartBig, pieChartBig.F(),
				pieChartBig.X()));
		// The touch listener that switches between the small and big pie is installed only when
		// screenshotBlocked is set. Without that flag the small pie only receives
		// setClickable(true).
		if (AppConfig.screenshotBlocked) {
			pieChart.setOnTouchListener(new ToggleTouchListener(this));
		}
		pieChartBig.a(this);

		// The top spend card is hidden when the fragment is hosted from the category screen. The
		// mode branches that follow can still change its visibility in the list-mode case.
		if (fromCategoryActivity) {
			topSpendAreaCard.setVisibility(View.GONE);
		}

		if (!fromSummaryActivity) {
			graphContainer.setVisibility(View.GONE);
		} else {
			graphContainer.setVisibility(View.VISIBLE);
		}

		// In list mode the spend card and latest transactions are hidden. The title shows the
		// formatted period, for example the month or year range from begDate to endDate.
		if (!showTopOnly) {
			spendContainer.setVisibility(View.GONE);
			latestTxnSection.setVisibility(View.GONE);
			categoryTitleContainer.setClickable(false);
			categoryTitleContainer.setVisibility(View.VISIBLE);
			topSpendAreaCard.setVisibility(View.GONE);
			categoryTitle.setText(periodUtils.formatPeriod(periodType, begDate, endDate));
		} else {
			// In top-only mode the header opens the full category screen and the graph opens its
			// own handler. Latest transactions are shown and the period title is hidden.
			topCategoryHeader.setClickable(true);
			topCategoryHeader.setOnClickListener(new HeaderClickListener(this));
			graphContainer.setOnClickListener(new SummaryGraphClickListener(this));
			latestTxnSection.setVisibility(View.VISIBLE);
			categoryTitleContainer.setVisibility(View.GONE);
			topSpendAreaCard.setVisibility(View.VISIBLE);
		}
		
		// Rebuilt oldest-first by inserting each earlier start at index 0. For month mode with
		// begDate 1 March, twelve starts run from 1 April of the previous year through 1 March.
		// Other period types leave the list empty.
		periodStarts.clear();
		if("month".equalsIgnoreCase(periodType)) {
			Date tempDate = begDate;
			for(int i=0; i < 12; i++) {
				periodStarts.add(0, tempDate); 
				tempDate = DateUtils.addMonths(tempDate, -1);
			}
		} else if("week".equalsIgnoreCase(periodType)) {
			// Week mode steps back 7 days per start, so 25 starts cover begDate and the 24 weeks
			// before it.
			Date tempDate = begDate;
			for(int i=0; i < no_of_week; i++) {
				periodStarts.add(0, tempDate); 
				tempDate = DateUtils.addDays(tempDate, -7);
			}
		} else if("day".equalsIgnoreCase(periodType)) {
			// Day mode produces 30 consecutive day starts ending at begDate.
			Date tempDate = begDate;
			for(int i=0; i < no_of_days; i++) {
				periodStarts.add(0, tempDate); 
				tempDate = DateUtils.addDays(tempDate, -1);
			}
		} else if("year".equalsIgnoreCase(periodType)){
			// Year mode steps back 12 months per start, giving six yearly starts with begDate
			// last.
			Date tempDate = begDate;
			for(int i=0; i < no_of_months; i++) {
				periodStarts.add(0, tempDate); 
				tempDate = DateUtils.addMonths(tempDate, -12);
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// Read again on every resume, so a preference change made elsewhere takes effect. This
			// field decides whether the top-only icon row stops after four categories.
			showAllTopCats = Utils.getBoolean(getActivity(), "topcats.show.all", false);
		}
	}

	/**
	 * Opens the category screen in list mode, with showTopOnly false and the same period type. The
	 * dates are passed as epoch milliseconds, so the receiver must rebuild Date objects from
	 * longs.
	 */
	protected final void startCategoryActivity() {

		Intent intent = new Intent(context, CategoryActivity.class);
		intent.putExtra("showTopOnly", false);
		intent.putExtra("period_type", periodType);
		intent.putExtra("beg_date", begDate.getTime());
		intent.putExtra("end_date", endDate.getTime());

		startActivity(intent);
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sum of raw expense amounts for the current period. loadData resets it. refreshData may round
	 * it up with Math.ceil before computing the budget figures.
	 */
	private double totalExpense = 0;
	private double cashWithdrawn = 0;
	private double cashSpentTotal = 0;
	private double cashForward = 0;
	/**
	 * Per-category totals for the current period, keyed by category id in a case-insensitive map.
	 * Ids that differ only in letter case therefore share one total.
	 */
	private Map<String, CategoryTotal> categoryTotals = new CaseInsensitiveMap<CategoryTotal>();
	boolean showingBigPie = false;
	private int budget = 0;
	/**
	 * Period start dates from onCreateView, oldest first. Index 0 sets the start of the trend
	 * query in loadData.
	 */
	private List<Date> periodStarts = new ArrayList<Date>();

	private boolean showAllTopCats = false;
	/**
	 * Same keying as categoryTotals, but for the period before. In list mode an empty map means no
	 * comparison text is set on any row.
	 */
	private Map<String, CategoryTotal> previousCategoryTotals = new CaseInsensitiveMap<CategoryTotal>();
	private boolean hasPreviousPeriod = false;
	private LinearLayout latestTxnContainer;
	/**
	 * Remaining budget as a percentage of the budget, for example 74.99 for 2501 spent of 10000.
	 * It starts at -1 until refreshData computes it.
	 */
	double percentUsed = -1;
	/**
	 * Amount due this month from the bill DAO. It is fetched only for the summary screen and
	 * reused in both the ring and the bills-due line.
	 */
	private double billsDueAmount = 0.0;

	/**
	 * Hides the label when the filter has no business accounts and no business billers. Otherwise
	 * the label shows BUSINESS or PERSONAL when only one side is shown, and PERSONAL/BUSINESS for
	 * both or neither. A null view or a null filter leaves everything unchanged.
	 */
	private void updateTagLabel(TextView tv) {
		if (tv != null) {
			UserViewFilter filter = UserViewFilter.getInstance();
			if (filter != null) {
				if (filter.getBusinessAccountIds().size() == 0 && filter.getBusinessBillerIds().size() == 0) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
					if (filter.getShowBusinessAccounts() && !filter.getShowPersonalAccounts()) {
						tv.setText("business".toUpperCase());
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
					} else if (!filter.getShowBusinessAccounts() && filter.getShowPersonalAccounts()) {
						tv.setText("personal".toUpperCase());
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
					} else {
						tv.setText("PERSONAL/BUSINESS");
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
					}
				}
			}
		}
	}


	/**
	 * While the big pie is showing, under screenshotBlocked and the extra chart condition, this
	 * starts the scale-down animation and returns false. That load is skipped, and the base class
	 * rule applies otherwise.
	 */
	@Override
	public final boolean shouldLoad() {
		if (AppConfig.screenshotBlocked && showingBigPie && pieChart.W().c() > 0) {
			animatePieScaleDown();
			return false;
		} else {
			return super.shouldLoad();
		}
	}

	/**
	 * Records the container's current measured height and passes it, with 256dp converted to
	 * pixels for this display (512px at density 2.0) and a true flag, to a 500 ms
	 * ResizeHeightAnimation. ContainerAnimationListener receives the animation events.
	 */
	final void collapseTitleContainer() {
		headerHeight = categoryTitleContainer.getMeasuredHeight();
		ResizeHeightAnimation a = new ResizeHeightAnimation(categoryTitleContainer, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 256, getResources()
				.getDisplayMetrics()), true, headerHeight);
		a.setDuration(500);
		a.setAnimationListener(new ContainerAnimationListener(this));
		categoryTitleContainer.startAnimation(a);
	}

	/**
	 * Scales the big pie from full size to 20% on both axes together. ChartAnimatorListener gets
	 * the animator events, so any follow-up work, such as switching back to the small pie, happens
	 * there.
	 */
	final void animatePieScaleDown() {
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.2f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.2f);

		ObjectAnimator animator = ObjectAnimator
				.ofPropertyValuesHolder(pieChartBig, pvhScaleX, pvhScaleY);
		animator.addListener(new ChartAnimatorListener(this));

		animator.start();
	}
	
	/**
	 * Nothing is queried without an activity and a connection. Every total is cleared first, so
	 * totals from the last load never add into this one.
	 */
	@Override
	protected final void loadData() {
		if (getActivity() != null) {
			ConnectionSource cs = getConnection();
			if (cs != null) {
				try {
					totalExpense = 0;
					categoryTotals.clear();
					previousCategoryTotals.clear();
					UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(cs, true);

					List<UserTransaction> txnList = txnDao.getExpenseTxnList(begDate, endDate);
					List<UserTransaction> previousTransactions = Collections.emptyList();
					Date previousBegDate = null;
					Date previousEndDate = null;

					// In year mode the previous period runs from previousYear(begDate) to the day
					// before begDate. Otherwise it is the calendar month holding the day before
					// begDate. For example, begDate 1 March gives 1 February to the end of
					// February, while a mid-month begDate gives the current month's start.
					if ("year".equalsIgnoreCase(periodType)) {
						// year wise
						previousBegDate = DateUtils.previousYear(begDate);
						previousEndDate = DateUtils.addDays(begDate, -1);
					} else {
						// month wise
						previousBegDate = DateUtils.startOfMonth(DateUtils.addDays(begDate, -1));
						previousEndDate = DateUtils.endOfMonth(previousBegDate);
					}
					
					// This applies only to the month summary. An empty current month triggers a
					// query for the previous month, and when that has data, begDate and endDate
					// move back one month. The labels refreshData writes later then name the
					// earlier month, and the comparison period is recomputed one month further
					// back.
					if(viewSummary && "month".equalsIgnoreCase(periodType)) {
						/* in case of summary, get last month's data only if current month data is empty */
						if(txnList.isEmpty()) {
							txnList = txnDao.getExpenseTxnList(previousBegDate, previousEndDate);
							
							if(!txnList.isEmpty()) {
								// resetting the begin and End Dates so that we could change the period to the last month
								begDate = previousBegDate;
								endDate = previousEndDate;
								
								//calculating the previous Begin and End date again
								previousBegDate = DateUtils.startOfMonth(DateUtils.addDays(begDate, -1));
								previousEndDate = DateUtils.endOfMonth(previousBegDate);
							}
						}
					} 

					// By Java precedence this reads as (not top-only and month) or year. So year
					// mode always loads the previous period, and month mode does so only in the
					// full list layout.
					if (!showTopOnly && "month".equalsIgnoreCase(periodType) || "year".equalsIgnoreCase(periodType)) {
						previousTransactions = txnDao.getExpenseTxnList(previousBegDate, previousEndDate);
						// Groups previous-period expenses by category id. Missing categories fall
						// back to the default category, so every amount lands in some total.
						for (UserTransaction trn : previousTransactions) {
							Category category = DataCache.getInstance(getActivity()).getCategoriesById()
									.get(trn.getCategoryId());
							// A category missing from the cache counts as Unknown, as the latest
							// transactions list names it.
							if (category == null) {
								category = Category.getDefaultCategory();
							}

							CategoryTotal catTotal = null;
							if (category != null) {
								catTotal = previousCategoryTotals.get(category.getCategoryId());
							}
							if (catTotal == null) {
								catTotal = new CategoryTotal(category);
								previousCategoryTotals.put(catTotal.getCategory().getCategoryId(), catTotal);
							}
							catTotal.addAmount(trn.getAmount());
						}
					}
					
					// The latest-three list is queried only in top-only mode, because only that
					// layout shows it.
					if (showTopOnly) {
						latestTransactions = txnDao.getLatestThreeExpenseAndReimbursementTxnList(begDate, endDate);
					}

					// Same grouping as for the previous period, and each amount also adds to
					// totalExpense. Example: 1200 and 800 under Food and 500 under Fuel give Food
					// 2000, Fuel 500 and totalExpense 2500.
					for (UserTransaction trn : txnList) {

						Category category = DataCache.getInstance(getActivity()).getCategoriesById()
								.get(trn.getCategoryId());
						if (category == null) {
							category = Category.getDefaultCategory();
						}

						CategoryTotal catTotal = null;
						if (category != null) {
							catTotal = categoryTotals.get(category.getCategoryId());
						}
						if (catTotal == null) {
							catTotal = new CategoryTotal(category);
							categoryTotals.put(catTotal.getCategory().getCategoryId(), catTotal);
						}
						catTotal.addAmount(trn.getAmount());
						totalExpense += trn.getAmount();
					}

					// Cash sums restart from zero on every load and cover only this period's cash
					// transactions.
					cashWithdrawn = 0;
					cashSpentTotal = 0;
					cashForward = 0;
					List<UserTransaction> cashTxns = txnDao.getCashTransactions(begDate, endDate);

					for (UserTransaction trn : cashTxns) {
						String msgType = trn.getMsgType();
						String msgSubType = trn.getMsgSubType();

						String txnType = trn.getTxnType();

						// Debit withdrawals and withdrawal reversals both add their stored amount,
						// so a reversal's own sign decides its effect. Spends add the value from
						// BaseTransactionsFragment.getTransactionAmount, and forwards subtract.
						// Credits add to cashForward. Example: withdraw 5000, forward out 1000 and
						// receive 500, giving cashWithdrawn 5000 and cashForward -500.
						if ("debit-transaction".equalsIgnoreCase(msgType)) {
							if ("cash-withdrawal".equalsIgnoreCase(txnType) || "cash-withdrawal-reversal".equalsIgnoreCase(txnType)) {
								cashWithdrawn += trn.getAmount();
							} else if ("cash-spend".equalsIgnoreCase(txnType)) {
								cashSpentTotal += BaseTransactionsFragment.getTransactionAmount(trn);
							} else if ("cash-forward".equalsIgnoreCase(txnType)) {
								cashForward -= trn.getAmount();
							}
						} else if ("credit-transaction".equalsIgnoreCase(msgType)) {
							cashForward += trn.getAmount();
						}

					}
					
					// collect info only if loading summary view
					// only fetch the data for the chart period
					if (fromSummaryActivity) {
						// dayTotals is rebuilt from scratch, and only on the summary screen, which
						// is the only place that draws the bar chart.
						dayTotals.clear();

						Log.w("PeriodCategoryFragment", "fetching txns for period: " + periodStarts.get(0) + " - " + endDate);
						List<UserTransaction> txns = null;
						// The trend range runs from the oldest entry in periodStarts to endDate.
						// Month mode uses the monthly trend query, and the other types use the
						// general trend query.
						if("month".equalsIgnoreCase(periodType)) {
							/* fetching the monthly trend */
							txns =  txnDao.getExpenseTrendMonthly(periodStarts.get(0), endDate);
						} else {
							/* in case of week/day/year fetch the trend for the whole range */
							txns = txnDao.getExpenseTrend(periodStarts.get(0), endDate);
						}
						
						
						Log.w("PeriodCategoryFragment", "got txn count: " + txns.size());
						for (UserTransaction trn : txns) {
							// Each transaction is bucketed under the start of its period, so two
							// spends in one week share one PeriodTotal and add to its amount and
							// count.
							Date dayStart = PeriodUtils.getPeriodStart(periodType, trn.getTxnDate());
							PeriodTotal periodTotal = dayTotals.get(dayStart);
							if (periodTotal == null) {
								periodTotal = new PeriodTotal(this);
								dayTotals.put(dayStart, periodTotal);
							}

							periodTotal.amount += trn.getAmount();
							periodTotal.count += 1;
						}
						// Bills due are fetched only on the summary screen, where the budget ring
						// subtracts them from the budget.
						billsDueAmount = DaoFactory.getUserBillDao(cs).getAmountDueThisMonth();
					}
					
				} catch (Exception e) {
					// Any failure is logged and the load stops. The fields keep whatever had been
					// summed so far, and refreshData shows that partial state.
					Log.e("PeriodCategoryFragment", "error initializing category data", e);
				}
			}
		}
	}

	/**
	 * Builds every visible section from the fields loadData filled. With no activity attached, it
	 * skips the view work and the cash-forward check but still calls populateBarChart when
	 * fromSummaryActivity is set.
	 */
	@Override
	public final void refreshData() {
		if (getActivity() != null) {

			if (showTopOnly) {
				updateTagLabel(accountTypeTv);
				budgetContainerCard.setVisibility(View.VISIBLE);
				// The budget views count as applicable when no business accounts or billers exist,
				// or when the filter shows personal accounts only. Any view that includes business
				// data hides them.
				boolean isBudget = true;
				UserViewFilter filter = UserViewFilter.getInstance();
				if (filter.getBusinessAccountIds().size() == 0 && filter.getBusinessBillerIds().size() == 0
						|| (filter.getShowPersonalAccounts() && !filter.getShowBusinessAccounts())) {
					isBudget = true;
				} else {
					isBudget = false;
				}
				// A stored budget of 0, or no stored budget, means none is set. In that case the
				// older budget container is hidden and nothing is computed.
				budget = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
						"pref_key_set_budget", 0);

				// this is for summary screen display logic 
				if (budget > 0) {
					boolean showAllTopCats = Utils.getBoolean(getActivity(), "topcats.show.all", false);
					// The ring-style layout is used when the lock screen is enabled and all top
					// categories are shown. Otherwise the older half-donut layout below is used.
					if(AppConfig.lockScreenEnabled && showAllTopCats) {
						
						if(fromSummaryActivity && isBudget) {
							budgetSummaryInfoContainerHidden.setVisibility(View.VISIBLE);
							budgetSummaryInfoContainerHidden.setOnClickListener(new ReloadClickListener(this));
							
							// Set Spent value
							totalExpense = Math.ceil(totalExpense);
							// Example: budget 10000 and spend 2500.4, which rounds up to 2501,
							// give (7499 / 10000) * 100 = 74.99 percent remaining.
							percentUsed = ((float) (budget - totalExpense) / budget) * 100f;
							
							
							if( percentUsed != -1) { 
								// Continuing the example: bills due 1500 gives percentPresent 15,
								// and percentDiff is (int)(74.99 - 15) = 59. When spend is over
								// budget, for example 12000 of 10000, percentUsed is -20 and
								// percentDiff becomes -35. The ring then uses 35 with the red
								// colour.
								int percentPresent = (int) (billsDueAmount / budget * 100f);
								int percentDiff = (int) (percentUsed - percentPresent);
								
								//protect against roundoff errors
								if(percentPresent < 0) {
									percentPresent = 0;
								}
								int percentSpent = percentDiff;
								if(percentSpent < 0) {
									percentSpent = -1 * percentSpent;
								}
								
								// When the two parts pass 100, the spent part shrinks by its share
								// of the excess. Example: 90 spent and 30 present give an excess
								// of 20, so spent becomes 90 - 18 = 72 and present becomes 28.
								if((percentSpent + percentPresent) > 100) {
									// we have invalid data -> cap at 100% and cap the percentSpent
									percentSpent = percentSpent - ((percentPresent + percentSpent - 100) * percentSpent / 100);
									
									// update percentPresent
									percentPresent = 100 - percentSpent; 
								}
								// The first two values are the spent end and the spent-plus-bills
								// end. The colour is blue while percentDiff is positive and red
								// otherwise, orange marks bills, and the last colour is a light
								// grey.
								ProgressStyle setting = new ProgressStyle(
										percentSpent,
										percentPresent + percentSpent,
										getResources().getColor(percentDiff > 0 ? R.color.holo_blue : R.color.holo_red),
										getResources().getColor(R.color.holo_orange),
										Color.parseColor("#e6e6e6"));
								cpimvCash.setStyle(setting);
									
								// Budget minus spend and bills, for example 10000 - (2501 + 1500)
								// = 5999. A negative result switches the text to "Over budget" in
								// red and shows the absolute value.
								float availableToSpend = (float) ((budget - (totalExpense + billsDueAmount)));
								Date endOfMonth = DateUtils.endOfDay(DateUtils.endOfMonth(new Date()));
								// The one added day counts today, so a daysBetween of 2 shows 3.
								// Only a count of exactly 1 uses the singular "Day left".
								long daysLeft = DateUtils.daysBetween(DateUtils.startOfDay(new Date()),endOfMonth)  + 1; // adding one so that today is included
								txvDaysLeft.setText(String.valueOf(daysLeft));
								if(daysLeft > 1) {
									txvDaysLeftText.setText("Days left");
								} else {
									txvDaysLeftText.setText("Day left");
								}
								
								// The amount text is resized with TextSizer after each update, so
								// long currency strings still fit inside the ring.
								if(availableToSpend < 0 ) {
									availableToSpend = Math.abs(availableToSpend);
									insideTextHidden.setText(Utils.getCurrencyFormatNoDecimals().format(availableToSpend));
									insideTextHidden.setTextSize(TypedValue.COMPLEX_UNIT_SP ,
											TextSizer.getTextSize(insideTextHidden.getText().toString()));
									txvSafeToSpend.setText("Over budget"); 
									txvSafeToSpend.setTextColor(getResources().getColor(R.color.due_red));
									insideTextHidden.setTextColor(getResources().getColor(R.color.due_red));
								} else {
									txvSafeToSpend.setText("Safe to spend");
									txvSafeToSpend.setTextColor(getResources().getColor(R.color.grey));
									insideTextHidden.setTextColor(getResources().getColor(R.color.black));
									insideTextHidden.setText(Utils.getCurrencyFormatNoDecimals().format(availableToSpend));
									insideTextHidden.setTextSize(TypedValue.COMPLEX_UNIT_SP ,
											TextSizer.getTextSize(insideTextHidden.getText().toString()));
								}
							}
							
							// The bills-due line appears only for a positive amount due.
							if(billsDueAmount > 0 ){
								billsDueContainer.setVisibility(View.VISIBLE);
								billsDueThisMonth.setText(Utils.getCurrencyFormatNoDecimals().format(billsDueAmount));
							} else {
								billsDueContainer.setVisibility(View.GONE);
							}
						} else {
							budgetSummaryInfoContainerHidden.setVisibility(View.GONE);
						}
						
						budgetSummaryInfoContainer.setVisibility(View.GONE);
						
					} else {
						// this is the old summary screen logic
						
						if(fromSummaryActivity && isBudget) {
							// The older layout shows only for the summary screen with a budget
							// that applies. Its click handler and texts are still set in every
							// case.
							budgetSummaryInfoContainer.setVisibility(View.VISIBLE);
						} else {
							budgetSummaryInfoContainer.setVisibility(View.GONE);
						}
						budgetSummaryInfoContainerHidden.setVisibility(View.GONE);
						
						budgetSummaryInfoContainer.setOnClickListener(new RefreshClickListener(this));
						monthlyBudgetText.setText("Monthly budget  "
								+ Utils.getCurrencyFormatNoDecimals().format(budget));
						totalExpense = Math.ceil(totalExpense);
					
						// Spend is rounded up before this int subtraction, so 2500.4 spent of
						// 10000 leaves 7499 available.
						int availableBudget = budget - (int) totalExpense;
						if (availableBudget >= 0) {
							// Custom code to personalize text & chart
							insideText.setTextColor(getActivity().getResources().getColor(R.color.credit_color));
							insideText.setText("Available to spend  "
									+ Utils.getCurrencyFormatNoDecimals().format(availableBudget));

							// Pie Graph Code
							budgetPieGraph.removeSlices(); // to remove previous value if
													// any

							budgetPieGraph.setStartAngle(-180);
							// The donut starts at -180 degrees, and its transparent slice of 50
							// hides half, leaving a half ring scaled to 50. Example: 2501 of 10000
							// gives a spentShare of 12.505, so the slices get goals of 37.495,
							// 12.505 and 50.
							float spentShare = (float) ((totalExpense * 50) / (1f * budget));
							BudgetSlice spendSlice = new BudgetSlice();
							spendSlice.setColor(getActivity().getResources().getColor(R.color.credit_color));
							spendSlice.setValue(0);
							spendSlice.setTitle("Spend");
							spendSlice.setGoalValue(50 - spentShare);
							budgetPieGraph.addSlice(spendSlice);

							BudgetSlice availableslice = new BudgetSlice();
							availableslice.setColor(getActivity().getResources().getColor(R.color.budget_spent));
							availableslice.setValue(0);
							availableslice.setTitle("Left");
							availableslice.setGoalValue(spentShare);
							budgetPieGraph.addSlice(availableslice);
							// hiding the portion of Donut
							BudgetSlice hiddenslice = new BudgetSlice();
							hiddenslice.setColor(Color.TRANSPARENT);
							hiddenslice.setValue(0);
							hiddenslice.setTitle("Hidden");
							hiddenslice.setGoalValue(100 - 50);
							budgetPieGraph.addSlice(hiddenslice);
							budgetPieGraph.setDuration(1500);
							budgetPieGraph.animateToGoalValues();

						} else if (availableBudget < 0) {
							// spend going over Budget details
							int spentByAmt = Math.abs(availableBudget);
							// Custom code to personalize text & chart
							insideText.setTextColor(getActivity().getResources().getColor(R.color.budget_spent));
							insideText.setText("Over spent by  "
									+ Utils.getCurrencyFormatNoDecimals().format(spentByAmt));

							// Pie Graph Code
							budgetPieGraph.removeSlices(); // to remove previous value if
													// any
							budgetPieGraph.removeSlices(); // to remove previous value if
												// any
							budgetPieGraph.setStartAngle(-180);
							// When spend is over budget, the visible half goes entirely to the
							// "Left" colour. The goals are 0, 50 and 50, still animated over 1500
							// ms.
							BudgetSlice spendSlice = new BudgetSlice();
							spendSlice.setColor(getActivity().getResources().getColor(R.color.credit_color));
							spendSlice.setValue(0);
							spendSlice.setTitle("Spend");
							spendSlice.setGoalValue(0);
							budgetPieGraph.addSlice(spendSlice);

							BudgetSlice availableslice = new BudgetSlice();
							availableslice.setColor(getActivity().getResources().getColor(R.color.budget_spent));
							availableslice.setValue(0);
							availableslice.setTitle("Left");
							availableslice.setGoalValue((100 - 50));
							budgetPieGraph.addSlice(availableslice);

							// hiding the portion of Donut
							BudgetSlice hiddenslice = new BudgetSlice();
							hiddenslice.setColor(Color.TRANSPARENT);
							hiddenslice.setValue(0);
							hiddenslice.setTitle("Hidden");
							hiddenslice.setGoalValue((100 - 50));
							budgetPieGraph.addSlice(hiddenslice);
							budgetPieGraph.setDuration(1500);
							budgetPieGraph.animateToGoalValues();
						}
						
					}
				} else {
					budgetSummaryInfoContainer.setVisibility(View.GONE);
				}
			} else {

				// Account Filter setting
				updateTagLabel(filterLabelTv);
				// The list layout never shows the budget card. It shows only the account filter
				// label.
				budgetContainerCard.setVisibility(View.GONE);

			}
			// Both period labels use begDate and endDate as they are now, which loadData may have
			// moved back one month.
			spendPeriod.setText(periodUtils.formatPeriod(periodType, begDate, endDate));
			cashWdlSpendPeriod.setText(periodUtils.formatPeriod(periodType, begDate, endDate));

			// Only the container for the current mode is cleared, because each mode fills only its
			// own container.
			if (showTopOnly) {
				categoryIconContainer.removeAllViews();
			} else {
				categoryListContainer.removeAllViews();
			}
			List<CategoryTotal> displayCats = new ArrayList<CategoryTotal>(categoryTotals.values());
			// Sorted with AmountComparator. The top-only row takes the first four categories in
			// this order unless all are requested.
			Collections.sort(displayCats, new AmountComparator(this));

			// The pie charts are rebuilt only in the list layout. The small and big charts get
			// separate data objects built from the same category, colour and entry lists.
			if (pieChart != null && !showTopOnly) {
				pieChart.D();
				pieChartBig.D();
				com.github.mikephil.charting.j.j.a(pieChart, false, null, false);
				com.github.mikephil.charting.j.j.a(pieChartBig, true, this, true);

				final ArrayList<String> categories = new ArrayList<String>();
				final ArrayList<Integer> colors = new ArrayList<Integer>();
				final ArrayList<com.github.mikephil.charting.d.o> entries = new ArrayList<com.github.mikephil.charting.d.o>();

				// totalAmt is the sum of the category totals, which the center text and each
				// entry's share use.
				double totalAmt = 0;
				for (CategoryTotal category : displayCats) {
					totalAmt += category.getTotal();
				}

				int i = 0;
				for (CategoryTotal category : displayCats) {
					int color = 0;

					Category theCat = category.getCategory();
					if (theCat != null) {
						color =theCat.getColorCode();
					}
					// A category with no colour code uses the first colour in Utils.COLORS, so the
					// lists of colours and entries stay the same length.
					if (color == 0) {
						color = Utils.COLORS[0];
					}
					colors.add(color);

					int selColor = 0;
					if(theCat != null) {
						selColor =theCat.getColorSelectedCode();
					}
					if (selColor == 0) {
						int[] transColors = Utils.TRANSCOLORS;
					}

					categories.add(category.getCategory().getName());
					// Each entry holds the category's share as a fraction with a running index.
					// For example, 2500 of 10000 gives 0.25, which the % 100 leaves unchanged.
					entries.add(new com.github.mikephil.charting.d.o(
							(float) (category.getTotal() / totalAmt) % 100, i++));
				}

				// Under screenshotBlocked, whichever pie is current becomes visible, and only when
				// there is at least one category.
				if (AppConfig.screenshotBlocked) {
					if (!displayCats.isEmpty()) {
						if (!showingBigPie) {
							pieChart.setVisibility(View.VISIBLE);
						} else {
							pieChartBig.setVisibility(View.VISIBLE);
						}
					}
				}

				// The total is first rounded to two decimals with DecimalFormat and then
				// currency-formatted, followed by a line reading "Spend so far". A zero total
				// shows "No Data Available".
				if(totalAmt > 0) {
					pieChartBig.c(Utils.getCurrencyFormat()
							.format(Double.valueOf((new DecimalFormat("#.##").format(totalAmt))))
							+ "\nSpend so far");
				} else {
					pieChartBig.c("No Data Available");
				}

				pieChart.a(buildPieData(categories, buildPieDataSet(entries, colors)));
				pieChart.T().c(false);
				pieChartBig.a(buildPieData(categories, buildPieDataSet(entries, colors)));
				pieChartBig.W().a(true);
				pieChartBig.T().c(false);
			}

			// No categories shows the empty message and hides the top card. Otherwise only
			// top-only mode shows the card again.
			if (displayCats.size() == 0) {
				noCategoryMsg.setVisibility(View.VISIBLE);
				topSpendAreaCard.setVisibility(View.GONE);
			} else {
				noCategoryMsg.setVisibility(View.GONE);
				if (showTopOnly) {
					topSpendAreaCard.setVisibility(View.VISIBLE);
				}
			}
			int count = 0;

			for (CategoryTotal category : displayCats) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View spendItem = null;

				// Top-only mode uses the compact summary item layout. List mode uses the row
				// layout with a proportional fill bar.
				if (showTopOnly) {
					spendItem = inflater.inflate(R.layout.category_spend_item_summary, null, false);
				} else {
					spendItem = inflater.inflate(R.layout.category_spend_item, null, false);
					View fillEmpty = spendItem.findViewById(R.id.category_fill);
					View fillEmpty2 = spendItem.findViewById(R.id.category_empty);
					Category theCat = category.getCategory();
					int categoryColor = 0;
					if(theCat != null) {
						categoryColor =  theCat.getColorCode();
					} 
					if(categoryColor != 0) {
						fillEmpty.setBackgroundColor(categoryColor);
					}
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fillEmpty.getLayoutParams();
					// share of this category in the total expense
					double ratio = category.getTotal() / totalExpense;
					// The fill and empty parts get weights of ratio and 1 - ratio. So 2500 of
					// 10000 fills a quarter of the row and leaves three quarters empty.
					params.weight = Double.valueOf(ratio).floatValue();
					fillEmpty.setLayoutParams(params);

					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) fillEmpty2.getLayoutParams();
					params2.weight = Double.valueOf(1 - ratio).floatValue();
					fillEmpty2.setLayoutParams(params2);

				}

				ImageView imgView = (ImageView) spendItem.findViewById(R.id.category_icon);
				TextView categoryName = (TextView) spendItem.findViewById(R.id.category_name);
				TextView spendAmount = (TextView) spendItem.findViewById(R.id.category_spend);
				final View containerLayout = spendItem.findViewById(R.id.category_item_container);
				final TextView categoryComparison = (TextView) spendItem
						.findViewById(R.id.txv_category_last_month_comparision);

				// Each row gets its own listener holding its CategoryTotal, so the click opens
				// that category.
				containerLayout.setOnClickListener(new CategoryClickListener(this, category));

				// Customized categories load their icon from a stored file, with a large or small
				// prefix chosen by mode. With no file name, no file or an unreadable file, they
				// fall back to the unknown icon.
				if (category.getCategory().isCustomized()) {

					final String imgName = category.getCategory().getIconFileName();

					Drawable logoDrawable = null;
					if (StringUtils.isNotEmpty(imgName)) {
						AppStorage appStorage = new AppStorage(context);

						File file = appStorage.resolveFile(
								(showTopOnly ? "icon_lg_cat_"
										: "icon_cat_")
										+ imgName, false);

						if (file != null && file.exists()) {
							logoDrawable = Drawable.createFromPath(file.getPath());
						}
					}
					if (logoDrawable != null) {

						imgView.setImageDrawable(logoDrawable);
						ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
						// Only a loaded file icon is resized to the device icon size for the mode.
						// Resource icons keep their layout size.
						layoutParams.height = layoutParams.width = Utils.getIconDimensionOnDevice(context, showTopOnly,
								imgView.getPaddingTop());
					} else {
						imgView.setImageResource(showTopOnly ? R.drawable.icon_lg_cat_unknown
								: R.drawable.icon_cat_unknown);
					}

				} else {
					// The name is lowercased, then characters outside a-z and 0-9 are stripped
					// before the drawable lookup. For example, "Food_Dining" resolves to
					// icon_cat_fooddining in list mode. getIdentifier returns 0 when there is no
					// such drawable, which selects the unknown icon.
					String fileName = (showTopOnly ? "icon_lg_cat_"
							: "icon_cat_") + category.getCategory().getIconFileName().toLowerCase().replaceAll("[^a-z0-9]+", "");
					int imageId = getActivity().getResources().getIdentifier(fileName, "drawable",
							getActivity().getPackageName());

					if (imageId == 0) {
						imageId = showTopOnly ? R.drawable.icon_lg_cat_unknown : R.drawable.icon_cat_unknown;
					}

					imgView.setImageResource(imageId);
				}

				// The icon background is tinted with the category colour through the
				// circle_dynamic_color layer.
				Utils.prepareIconBackground((LayerDrawable) imgView.getBackground(), R.drawable.circle_dynamic_color,
						category.getCategory().getColorCode());

			
				categoryName.setText(category.getCategory().getName());
				spendAmount.setText(Utils.getCurrencyFormatNoDecimals().format(category.getTotal()));

				// Top-only items go into the icon row with no comparison. List rows may get the
				// comparison against the previous period first.
				if (showTopOnly) {
					categoryIconContainer.addView(spendItem);
				} else {
					// Showing category comparison
					if (!previousCategoryTotals.isEmpty()) {

						// The comparison shows only when this category existed in the previous
						// period and its spend went up. Example: 3000 before and 4200 now give a
						// difference of -1200, displayed as 1,200 "more than last month".
						if (previousCategoryTotals.get(category.getCategory().getCategoryId()) != null) {

							double prevPeriodCatAmount = previousCategoryTotals.get(category.getCategory()
									.getCategoryId()).getTotal();
							double amountDiff = prevPeriodCatAmount - category.getTotal();

							if (Utils.isNegative(amountDiff)) {
								categoryComparison.setVisibility(View.VISIBLE);
								categoryComparison.setTextColor(getResources().getColor(R.color.holo_red));
								categoryComparison.setText(Utils.getCurrencyFormatNoDecimals().format(
										Math.abs(amountDiff))
										+ " more than last " + periodType);
							} else {
								categoryComparison.setVisibility(View.GONE);
							}
						} else {
							categoryComparison.setVisibility(View.GONE);
						}
					}
					categoryListContainer.addView(spendItem);
				}

				count++;

				// count is checked after each added item. With showAllTopCats false, top-only mode
				// stops at four categories.
				if (!showAllTopCats && showTopOnly && count >= 4) {
					break;
				}
			}

			// this count includes the business accounts/ all txns..
			if (showTopOnly) {
				// The spend total here includes every expense loaded for the period, formatted
				// with no decimals.
				spendContainer.setVisibility(View.VISIBLE);

				totalSpendView.setText(Utils.getCurrencyFormatNoDecimals().format(totalExpense));

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The cash card is on by default and hidden only when the show_cash_card
				// preference is false.
				boolean isCash = sharedPreferences.getBoolean("show_cash_card", true);
				if (isCash) {

					cashWdlContainer.setVisibility(View.VISIBLE);
					cashWdlTotal.setText(Utils.getCurrencyFormatNoDecimals().format(cashWithdrawn + cashForward));
					// Progress is the remaining percentage of available cash. Example: withdrawn
					// 5000 plus forward -500 gives 4500 available; 1800 spent is 40 percent, so
					// the bar shows 60 and the remaining amount is 2700.
					int progress = 100 - (int) ((cashSpentTotal * 100) / (cashWithdrawn + cashForward));

					cashWdlSpendBar.setMax(100);
					cashWdlSpendBar.setProgress(progress);

					double remainingAmount = (cashWithdrawn + cashForward - cashSpentTotal);

					cashSpent.setText(Utils.getCurrencyFormatNoDecimals().format(cashSpentTotal));
					if (remainingAmount > 0) {
						cashWdlRemaining.setText(Utils.getCurrencyFormatNoDecimals().format(remainingAmount));
					} else {
						// A remaining amount of zero or less shows "NA" in place of an amount.
						cashWdlRemaining.setText("NA");
					}

				} else {
					cashWdlContainer.setVisibility(View.GONE);
				}

				// Rows are rebuilt from scratch on each refresh. With no latest transactions the
				// whole section is hidden.
				if (latestTransactions != null && !latestTransactions.isEmpty()) {
					latestTxnSection.setVisibility(View.VISIBLE);
					txnListContainer.setVisibility(View.VISIBLE);
					txnListContainer.removeAllViews();

					StringBuilder names = new StringBuilder();
					
					UserViewFilter filter = UserViewFilter.getInstance();
					
					if (latestTransactions != null) {
						for (UserTransaction trn : latestTransactions) {
							// The display name falls back from merchant to receiver to sender when
							// a name is empty or "unknown". It ends as the payment type plus "
							// Payment", with "Unknown" as the default type.
							String name = trn.getMerchantName();

							if (name == null || name.length() == 0 || name.equalsIgnoreCase("unknown")) {
								name = trn.getReceiverName();
							}
							if (name == null || name.length() == 0 || name.equalsIgnoreCase("unknown")) {
								name = trn.getSenderName();
							}

							if (name == null || name.length() == 0 || name.equalsIgnoreCase("unknown")) {

								name = Utils.getDisplayStr(trn.getPaymentType(), "Unknown") + " Payment";

							}
							if (names.length() > 0) {
								names.append(", ");
							}
							names.append(name);

							View txnItem = getActivity().getLayoutInflater().inflate(R.layout.transaction_simple, null);

							TextView txnDate = (TextView) txnItem.findViewById(R.id.txn_date);
							TextView txnAmount = (TextView) txnItem.findViewById(R.id.txn_amount);
							TextView txnMerchantName = (TextView) txnItem.findViewById(R.id.txn_merchant_name);
							View txnItemContainer = txnItem.findViewById(R.id.txn_container);
							
							View labelIndicatorView = txnItem.findViewById(R.id.txn_label_indicator);
							
							TextView categoryNameTv = (TextView) txnItem.findViewById(R.id.txn_category_name);
							ImageView categoryImage = (ImageView) txnItem.findViewById(R.id.txn_category_icon);
							ImageView split_icon = (ImageView) txnItem.findViewById(R.id.img_split_txn);
							final TextView refund_reversal = (TextView) txnItem.findViewById(R.id.refund_reversal_msg);

							// for clicking on single trasaction
							txnItemContainer.setOnClickListener(new TransactionItemClickListener(this, trn));
							
							// The coloured stripe appears only when business accounts or billers
							// exist. A label of "business" gets the business colour, and anything
							// else gets the personal colour.
							if(filter != null && (filter.getBusinessAccountIds().size() > 0 || filter.getBusinessBillerIds().size() > 0)){
								labelIndicatorView.setVisibility(View.VISIBLE);
								String label = trn.getSystemLabel();
								if (StringUtils.isNotEmpty(label) && label.equalsIgnoreCase("business")) {
									labelIndicatorView.setBackgroundColor(getResources().getColor(R.color.label_business_color));
								} else {
									labelIndicatorView.setBackgroundColor(getResources().getColor(R.color.label_personal_color));
								}
							} else {
								labelIndicatorView.setVisibility(View.GONE);
							}


							// Dates use the shared day and month pattern, so the year is not
							// shown.
							txnDate.setText(dateFormat.format(trn.getTxnDate()));

							// Negative amounts are shown as positive in the credit colour, so -250
							// displays as 250.
							if (trn.getAmount() < 0) { // reverse the sign and color for the case of negative amount
								txnAmount.setTextColor(getResources().getColor(R.color.credit_color));
								txnAmount.setText(Utils.getCurrencyFormat().format(-1 * trn.getAmount())); // removing negative sign
							} else {
								txnAmount.setText(Utils.getCurrencyFormat().format(trn.getAmount()));
							}

							txnMerchantName.setText(StringUtils.capitalizeFirstLetter(name));

							// A split takes precedence over reimbursement. A reimbursable
							// transaction shows green once reimbursed and the debit colour before
							// that.
							if (split_icon != null) {
								if (StringUtils.isNotEmpty(trn.getSplitTransactionDataId())) {
									split_icon.setVisibility(View.VISIBLE);
									split_icon.setImageResource(R.drawable.ic_split);
									split_icon.setColorFilter(context.getResources().getColor(R.color.branevex_dark_green));
								} else if(trn.isReimbursable()){
									split_icon.setVisibility(View.VISIBLE);
									split_icon.setImageResource(R.drawable.ic_reimbursement);
									if(trn.isReimbursed()){
										split_icon.setColorFilter(context.getResources().getColor(R.color.branevex_dark_green));
									} else {
										split_icon.setColorFilter(context.getResources().getColor(R.color.debit_color));
									}
								} else {
									split_icon.setVisibility(View.GONE);
								}
							}

							
							// A category missing from the cache uses the resource icon
							// "icon_cat_unknown" and the name "Unknown", and its icon background
							// is left untinted.
							Category theCategory = DataCache.getInstance(getActivity()).getCategoriesById()
									.get(trn.getCategoryId());
							if (theCategory != null && theCategory.isCustomized()) {
								AppStorage appStorage = new AppStorage(context);

								final String iconFileName = "icon_cat_" + theCategory.getIconFileName() ;
								final File file = appStorage.resolveFile(iconFileName, false);
								Drawable d = Drawable.createFromPath(file.getPath());

								if (d != null) {
									categoryImage.setImageDrawable(d);
									ViewGroup.LayoutParams layoutParams = categoryImage.getLayoutParams();
									layoutParams.height = layoutParams.width = Utils.getIconDimensionOnDevice(context,
											false, categoryImage.getPaddingTop());
								} else {
									categoryImage.setImageResource(R.drawable.icon_cat_unknown);
								}

							} else {
								// As with the category rows, the name is lowercased and stripped
								// to a-z and 0-9, and a missing drawable falls back to the unknown
								// icon.
								String fileName = "icon_cat_"
										+ (theCategory != null ? theCategory.getIconFileName() : "unknown")
												.toLowerCase().replaceAll("[^a-z0-9]+", "");
								int imageId = getActivity().getResources().getIdentifier(fileName, "drawable",
										getActivity().getPackageName());

								if (imageId == 0) {
									imageId = R.drawable.icon_cat_unknown;
								}

								categoryImage.setImageResource(imageId);

							}
							categoryNameTv.setText(theCategory != null ? theCategory.getName() : "Unknown");
							if (theCategory != null) {
								Utils.prepareIconBackground((LayerDrawable) categoryImage.getBackground(),
										R.drawable.circle_dynamic_color, theCategory.getColorCode());
							}

							// Refund reversals and cash withdrawal reversals show the reversal
							// message. The message is hidden for every other row, since rows are
							// inflated fresh.
							if ("refund-reversal".equalsIgnoreCase(trn.getTxnType())
									|| "cash-withdrawal-reversal".equalsIgnoreCase(trn.getTxnType())) {
								refund_reversal.setVisibility(View.VISIBLE);
							} else {
								refund_reversal.setVisibility(View.GONE);
							}

							txnListContainer.addView(txnItem);
						}
					}
					
				} else {
					latestTxnSection.setVisibility(View.GONE);
				}
				categoryIconContainer.setVisibility(View.VISIBLE);
			} else {
				// The list layout hides every top-only section, including the cash card and latest
				// transactions.
				spendContainer.setVisibility(View.GONE);
				cashWdlContainer.setVisibility(View.GONE);
				latestTxnSection.setVisibility(View.GONE);
				txnListContainer.setVisibility(View.GONE);
				categoryIconContainer.setVisibility(View.GONE);
			}

			// The title container collapses only while the small pie is the one shown under
			// screenshotBlocked.
			if (AppConfig.screenshotBlocked && !showingBigPie) {
				collapseTitleContainer();
			}

			// Sent after every refresh that has an activity, using the action name from the string
			// resource.
			context.sendBroadcast(new Intent().setAction(context.getString(R.string.BROADCAST_ACTION_SPEND)));

		}

		// Runs even without an activity, because populateBarChart checks for the activity itself.
		if (fromSummaryActivity) {
			populateBarChart();
		}
		
		/* Displays the monthly cash forward dialog */
		if (DataCache.getInstance(context).isInitialized() && getActivity() != null) {
			// check if we have shown the dialog
			Date currentDate = new Date();
			// The key is the formatted month and year with spaces removed, plus "_cash_forward".
			// The flag is saved before any check, so each month key gets at most one attempt. That
			// attempt happens only within the first 7 days and not on a first-time load.
			String shownFlagKey = monthYearFormat.format(currentDate).replace(" ", "") + "_cash_forward";
			boolean alreadyShown = Utils.getBoolean(getActivity(), shownFlagKey, false);
			if (!alreadyShown) {
				// mark the flag as shown
				Utils.putBoolean(getActivity(), shownFlagKey, true);
				if (!firstTimeLoad && DateUtils.getDayOfMonth(currentDate) <= 7) {
					forwardCash();
				}
			}
		}
	}

	/**
	 * Sums last calendar month's cash transactions into int totals, so each fractional amount is
	 * truncated as it is added. Example: a 5000 withdrawal, 300 forwarded in and 3200 spent leave
	 * 2100, which opens the dialog with a maximum of 2100. A result of zero or less shows nothing.
	 */
	public final void forwardCash() {
		int availFunds = 0;
		int forwardedAmt = 0;
		int spendAmt = 0;
		ConnectionSource cs = getConnection();
		try {
			Date dt = new Date();
			// The source month is the calendar month before today, from its first day to its end.
			dt = DateUtils.addMonths(dt, -1);
			Date beg = DateUtils.startOfMonth(dt);
			Date end = DateUtils.endOfMonth(beg);
			UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(cs);
			List<UserTransaction> cashTxns = txnDao.getCashTransactions(beg, end);
			for (UserTransaction trn : cashTxns) {
				String msgType = trn.getMsgType();
				String msgSubType = trn.getMsgSubType();
				String txnType = trn.getTxnType();

				// Withdrawals add to the available funds. Spends and forwards out both count as
				// spend, and credits count as cash forwarded in.
				if ("debit-transaction".equalsIgnoreCase(msgType)) {
					if ("cash-withdrawal".equalsIgnoreCase(txnType)) {
						availFunds += trn.getAmount();
					} else if ("cash-spend".equalsIgnoreCase(txnType)
							|| "cash-forward".equalsIgnoreCase(txnType)) {
						spendAmt += trn.getAmount();
					}
				} else if ("credit-transaction".equalsIgnoreCase(msgType)) {
					forwardedAmt += trn.getAmount();
				}
			}
			availFunds += forwardedAmt;
			availFunds -= spendAmt;
			if (availFunds > 0) {
				CashForwardDialog cfd = new CashForwardDialog();
				Bundle args = new Bundle();
				// The dialog gets the maximum amount, the source month start and the current time
				// as epoch milliseconds, along with the message template.
				args.putInt("MAX_CASH_FWD", availFunds);
				args.putLong("CASH_FWD_SOURCE_DATE", beg.getTime());
				args.putLong("CASH_FWD_DEST_DATE", new Date().getTime());
				String mainMsgTemplate = "You have @AMOUNT@ cash left from last month.\n\nForward it to this month ..";
				args.putString("CASH_FWD_MAIN_MSG_TEMPLATE", mainMsgTemplate);
				cfd.setArguments(args);
				cfd.show(getActivity().getSupportFragmentManager(), "forward-cash-from-last-month-dialog");
			}
		} catch (SQLException e) {
			// On a database error the month flag is cleared again, so a later refresh can retry
			// the dialog.
			Log.e("PeriodCategoryFragment", "error computing cash forward", e);
			if (getActivity() != null) {
				Utils.putBoolean(getActivity(),
						monthYearFormat.format(new Date()).replace(" ", "") + "_cash_forward", false);
			}
		}
	}

	/**
	 * Frees the category totals and latest transactions while paused. The next loadData rebuilds
	 * both before refreshData shows them again.
	 */
	@Override
	protected final void onPausedHook() {
		super.onPausedHook();
		
		categoryTotals.clear();
		latestTransactions = null;
	}

	/**
	 * Builds exactly six bars from dayTotals in time order. An empty period adds no bar, and any
	 * shortfall is made up with empty bars at the front.
	 */
	private void populateBarChart() {
		if (getActivity() != null) {
			PeriodTotal today_total = dayTotals.get(today);
			ArrayList<BarEntry> bars = new ArrayList<BarEntry>();
			int dayCount = 0;
			// The walk runs from the newest period start back to the oldest and inserts each bar
			// at the front, so the leftmost bar is the oldest.
			for (int i = periodStarts.size() -1; i >= 0; i--) {
				Date day = periodStarts.get(i);
				PeriodTotal dayTotal = dayTotals.get(day);
				
				float amount = 0;
				if (dayTotal != null) {
					amount = (float) dayTotal.amount;
				}
				// Periods with no total are skipped. Only positive totals add to dayCount, so a
				// chart holding only negative periods counts as empty and is hidden.
				if (amount != 0) {
					if (amount > 0) {
						dayCount++;
					}
					BarEntry bar = new BarEntry();

					// The highlight goes to the bar whose start equals the field today. All other
					// bars use the normal colour.
					if (day.equals(today)) {
						bar.setColor(getResources().getColor(R.color.bar_selected_color));
					} else {
						bar.setColor(getResources().getColor(R.color.bar_normal_color));
					}
					
					bar.setName(periodUtils.formatPeriodLabel(periodType, day, false));
					bar.setValue(amount);
					bar.setOldValue(0);
					bar.setGoalValue(amount);
					bar.setValueString(Utils.getCurrencyFormat().format(amount));
					// Collection stops once six non-empty bars exist. Example: totals only in
					// January, February and March give three empty bars and then those three
					// months.
					if (bars.size() < no_of_months) {
						bars.add(0, bar);
					} else {
						break;
					}
				}
			}

			if (bars.size() < no_of_months) {
				for (int i = bars.size(); i < no_of_months; i++) {
					BarEntry bar = new BarEntry();
					bars.add(0, bar);
				}
			}
			barChart.setShowAxisLabel(false);
			barChart.setShowBarText(false);
			barChart.setShowPopup(false);
			barChart.setBars(bars);
			barChart.setBarSpacing(1f);
			barChart.setAxisStrokeWidth(2f);

			// With no positive period the chart is hidden, while the bars are still set on it.
			if (dayCount == 0) {
				barChart.setVisibility(View.GONE);
			} else {
				barChart.setVisibility(View.VISIBLE);
			}
			barChart.setClickable(false);
			// The fragment's root view is made visible after the chart is populated.
			if (getView() != null)
				getView().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a popup text from the selected entry: the slice label from the big pie's data, a
	 * newline, and the entry value times 100 formatted to one decimal with a percent sign. It then
	 * passes the activity, the slice value, the text and the action bar height to the charting
	 * helper.
	 */
	@Override
	public final void a(com.github.mikephil.charting.d.o entry, int dataSetIndex,
			com.github.mikephil.charting.e.c highlight) {

		String sliceLabel = ((com.github.mikephil.charting.d.t) pieChartBig.W())
				.i().get(highlight.b());

		// Labels longer than 12 characters keep their first 11 characters and get "..", so
		// "Entertainment" becomes "Entertainme..".
		if (!TextUtils.isEmpty(sliceLabel) && sliceLabel.length() > 12) {
			sliceLabel = (sliceLabel.substring(0, 11)) + "..";
		}

		final FragmentActivity activity = getActivity();

		final int slice = pieChartBig.W().a()
				.e(highlight.b());

		String infoText = sliceLabel
				+ "\n"
				+ new DecimalFormat("##.#").format(entry.b() * 100)
				+ "%";

		TypedArray a = getActivity().getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });
		// The action bar height is read from the theme as a dimension with a default of 0. The
		// TypedArray is recycled right after the read, as the platform requires.
		int mActionBarSize = (int) a.getDimension(0, 0);
		a.recycle();

		com.github.mikephil.charting.j.j.a(activity, slice, infoText, mActionBarSize);

	}

	/**
	 * builds the pie data set for the given entries and colors
	 */
	private static com.github.mikephil.charting.d.u buildPieDataSet(List<com.github.mikephil.charting.d.o> vals, List<Integer> colors) {
		com.github.mikephil.charting.d.u d = new com.github.mikephil.charting.d.u(vals, "");
		d.a(0f);
		d.c(5f);

		d.a(false);

		d.a(colors);

		return d;
	}

	/**
	 * builds the pie data object from the labels and the data set
	 */
	private static com.github.mikephil.charting.d.t buildPieData(List<String> xVals, com.github.mikephil.charting.d.u dataSet) {
		com.github.mikephil.charting.d.t d = new com.github.mikephil.charting.d.t(xVals, dataSet);
		d.a(new com.github.mikephil.charting.j.e());
		d.a(12f);
		d.a(false);
		d.d(Color.WHITE);
		return d;
	}
}
