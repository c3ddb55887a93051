/*
 * Shows spending by category and a trend chart for one day, week, month or year, chosen from a
 * spinner whose last position is saved and restored. initializeData looks up, for each period
 * kind, a latest transaction date inside a fixed look-back window and stores it in the
 * maxTxnDateFor fields. The show methods read those fields to pick the period to open, build
 * argument bundles, and replace the fragments in the category and trend containers. initializeView
 * and the spinner listener choose which show method runs, and refreshView defers a rebuild until
 * onPostResume. A selection in the trend chart pushes its date into the matching category
 * fragment.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;
import com.branevex.fragments.DailyCategoryFragment;
import com.branevex.fragments.MonthlyCategoryFragment;
import com.branevex.fragments.PeriodSelectionListener;
import com.branevex.fragments.TrendFragment;
import com.branevex.fragments.WeeklyCategoryFragment;
import com.branevex.fragments.YearlyCategoryFragment;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.util.Date;

public class SpendSummaryActivity extends BaseActivity {
    private static final String TAG = SpendSummaryActivity.class.getSimpleName();
    /**
     * Intent extra key; when true, the daily view opens on yesterday instead of the latest
     * transaction day.
     */
    public static final String HIDE_TODAY_SUMMARY = "HIDE_TODAY_SUMMARY";
    /**
     * Intent extra key; when true, the weekly view opens on the week before the current one
     * instead of the week of the latest transaction.
     */
    public static final String HIDE_THIS_WEEK_SUMMARY = "HIDE_THIS_WEEK_SUMMARY";
    /**
     * Key under which the spinner position, 0 to 3, is saved with Utils.putInt and read back on
     * start.
     */
    public static final String GET_LAST_VIEWED_SUMMARY = "GET_LAST_VIEWED_SUMMARY";
    /**
     * Set by initializeData, one per period kind. Each stays null if its lookup throws or returns
     * null, and each show method handles null in its own way.
     */
    private Date maxTxnDateForDay;
    private Date maxTxnDateForWeek;
    private Date maxTxnDateForMonth;
    private Date maxTxnDateForYear;
    /**
     * Hold the fragments created last. The trend selection listeners read these fields when a
     * selection happens, so they always act on the most recently created pair.
     */
    DailyCategoryFragment dailyCategoryFragment;
    WeeklyCategoryFragment weeklyCategoryFragment;
    MonthlyCategoryFragment monthlyCategoryFragment;
    YearlyCategoryFragment yearlyCategoryFragment;
    TrendFragment trendFragment;
    /**
     * Spinner positions map as 0 Daily, 1 Weekly, 2 Monthly and 3 Yearly, and this order has to
     * match R.array.summary_types.
     */
    SummaryType selectedSummaryType;
    private Spinner spinner;
    String[] summaryTitles;
    /**
     * Set by refreshView and consumed in onPostResume, so a refresh rebuilds the fragments after
     * the activity has resumed rather than immediately.
     */
    private boolean launchFragments = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before setSummaryList because the spinner adapter reads summaryTitles for its
        // count and rows.
        summaryTitles = getResources().getStringArray(R.array.summary_types);
        setSummaryList();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.monthly_summary_view);
    }

    @Override
    public void refreshView() {
        launchFragments = true;

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(launchFragments) {
            initializeFragments();
        }
        // Cleared whether or not it was set, so one refreshView yields at most one rebuild.
        launchFragments = false;
    }

    @Override
    public void initializeView() {
        initializeFragments();
        // The listener is attached after the fragments for the restored type are built. Picking
        // another position later rebuilds them through the listener.
        spinner.setOnItemSelectedListener(summarySelectedListener);
    }

    @Override
    protected void initializeData() {
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource, true);
                // Each lookup has its own try, so a failure in one period kind leaves only that
                // field unset and the rest still run.
                try {
                    initializeMaxTxnDateForDailyTrends(userTransactionDao);
                } catch (Exception e) {
                    Log.e(TAG, "error initializing max txn date for daily trends", e);
                }
                try {
                    initializeMaxTxnDateForWeeklyTrends(userTransactionDao);
                } catch (Exception e) {
                    Log.e(TAG, "error initializing max txn date for weekly trends", e);
                }
                try {
                    initializeMaxTxnDateForMonthlyTrends(userTransactionDao);
                } catch (Exception e) {
                    Log.e(TAG, "error initializing max txn date for monthly trends", e);
                }
                try {
                    initializeMaxTxnDateForYearlyTrends(userTransactionDao);
                } catch (Exception e) {
                    Log.e(TAG, "error initializing max txn date for yearly trends", e);
                }
            } catch (Exception e) {
                Log.e(TAG, "error initializing UserTransactionDao", e);
            }
        }
    }

    @Override
    protected boolean showActionViewFilter() {
        return true;
    }

    @Override
    protected boolean showSummaryView() {
        return true;
    }

    private void initializeFragments() {
        // selectedSummaryType is set by setSummaryList from the saved position, or later by the
        // spinner listener.
        switch (getSummaryType()) {
            case Daily :
                showDailySummaryView();
                break;
            case Weekly :
                showWeeklySummaryView();
                break;
            case Monthly :
                showMonthlySummaryView();
                break;
            case Yearly :
                showYearlySummaryView();
                break;
        }
    }

    private SummaryType getSummaryType() {
        return selectedSummaryType;
    }

    private AdapterView.OnItemSelectedListener summarySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A recognised position is saved first, so the next launch restores it, and then its
            // views are rebuilt; other positions do nothing.
            if(position == 0) {
                Utils.putInt(context, GET_LAST_VIEWED_SUMMARY, position);
                selectedSummaryType = SummaryType.Daily;
                showDailySummaryView();
            }
            else if(position == 1) {
                Utils.putInt(context, GET_LAST_VIEWED_SUMMARY, position);
                selectedSummaryType = SummaryType.Weekly;
                showWeeklySummaryView();
            }
            else if(position == 2) {
                Utils.putInt(context, GET_LAST_VIEWED_SUMMARY, position);
                selectedSummaryType = SummaryType.Monthly;
                showMonthlySummaryView();
            }
            else if(position == 3) {
                Utils.putInt(context, GET_LAST_VIEWED_SUMMARY, position);
                selectedSummaryType = SummaryType.Yearly;
                showYearlySummaryView();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private void setSummaryList() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        spinner  = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(new SummaryAdapter());
        // Position 2, the monthly view, is the default when nothing has been saved.
        int position = Utils.getInt(context, GET_LAST_VIEWED_SUMMARY, 2);
        spinner.setSelection(position);
        if(position == 0) {
            selectedSummaryType = SummaryType.Daily;
        }
        else if(position == 1) {
            selectedSummaryType = SummaryType.Weekly;
        }
        else if(position == 2) {
            selectedSummaryType = SummaryType.Monthly;
        }
        else if(position == 3) {
            selectedSummaryType = SummaryType.Yearly;
        }
    }

    final void showYearlySummaryView() {
        Date date = new Date();
        // The year shown is the one holding the latest transaction from the yearly lookup, or the
        // current year when that lookup gave null. The end is the end of that same year.
        Date begDate = (maxTxnDateForYear != null)? PeriodUtils.startOfPeriod("year", maxTxnDateForYear): PeriodUtils.startOfPeriod("year", date);
        Date endDate = PeriodUtils.endOfPeriod("year", begDate);
        Bundle args = new Bundle();
        args.putBoolean("showAllTxns", true);
        args.putLong("beg_date", begDate.getTime());
        args.putLong("end_date", endDate.getTime());
        args.putString("period_type", "year");
        args.putBoolean("from_spend_summary_activity", true);
        yearlyCategoryFragment = new YearlyCategoryFragment();
        yearlyCategoryFragment.setArguments(args);
        // commitAllowingStateLoss lets the replacement go through even after the activity state
        // has been saved. Both fragments receive the same begin and end times in milliseconds.
        getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, yearlyCategoryFragment).commitAllowingStateLoss();

        Bundle trendArgs = new Bundle();
        trendArgs.putLong("beg_date", begDate.getTime());
        trendArgs.putLong("end_date", endDate.getTime());
        trendArgs.putString("period_type", "year");
        trendArgs.putString("viewType", "nospend");
        trendFragment = new TrendFragment();
        trendFragment.setArguments(trendArgs);
        getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commitAllowingStateLoss();
        // When the user picks a period in the trend chart, its selected date becomes the begin
        // date of the category fragment beside it.
        trendFragment.setSelectionListener(new PeriodSelectionListener() {
            @Override
            public void onSelect(int selectedPeriodNum, int inPeriod) {
                Date selectedDate = trendFragment.getSelectedDate();
                yearlyCategoryFragment.setBegDate(selectedDate);
            }
        });
    }

    final void showWeeklySummaryView() {
        Date begDate;
        Date endDate;
        Date currentDate = DateUtils.startOfDay(null);
        // Weeks here start one day after the boundary that DateUtils.startOfWeek returns, and
        // missing extras count as false. Going back 8 days lands in the previous such week.
        // Example: boundary B and today B + 3 give today - 8 = B - 5, whose week starts at B - 7,
        // so the range is B - 6 to B.
        if (getIntent().getExtras() != null ? getIntent().getExtras().getBoolean(HIDE_THIS_WEEK_SUMMARY) : false) {
            begDate = DateUtils.startOfWeek(DateUtils.addDays(currentDate, -8));
            begDate = DateUtils.addDays(begDate, 1);
        } else  {
            // Otherwise the week holds the latest transaction, or today. Stepping back a day
            // before startOfWeek and forward one after keeps a date on the boundary day in its own
            // shifted week. Example: a date on B gives B - 1, boundary B - 7, start B - 6, so the
            // range B - 6 to B contains it.
            begDate = (maxTxnDateForWeek != null) ? maxTxnDateForWeek: currentDate;
            begDate = DateUtils.addDays(begDate, -1);
            begDate = DateUtils.startOfWeek(begDate);
            begDate = DateUtils.addDays(begDate, 1);
        }
        // The range is seven calendar days: the begin day through the end of the sixth day after
        // it.
        endDate = DateUtils.endOfDay(DateUtils.addDays(begDate, 6));

        Bundle args = new Bundle();
        args.putBoolean("showAllTxns", true);
        args.putLong("beg_date", begDate.getTime());
        args.putLong("end_date", endDate.getTime());
        args.putString("period_type", "week");
        args.putBoolean("from_spend_summary_activity", true);
        weeklyCategoryFragment = new WeeklyCategoryFragment();
        weeklyCategoryFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, weeklyCategoryFragment).commitAllowingStateLoss();
        Bundle trendArgs = new Bundle();
        trendArgs.putLong("beg_date", begDate.getTime());
        trendArgs.putLong("end_date", endDate.getTime());
        trendArgs.putString("period_type", "week");
        trendArgs.putString("viewType", "nospend");
        trendFragment = new TrendFragment();
        trendFragment.setArguments(trendArgs);
        getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commitAllowingStateLoss();
        trendFragment.setSelectionListener(new PeriodSelectionListener() {
            @Override
            public void onSelect(int selectedPeriodNum, int inPeriod) {
                Date selectedDate = trendFragment.getSelectedDate();
                weeklyCategoryFragment.setBegDate(selectedDate);
            }
        });
    }

    final void showDailySummaryView() {
        Date begDate;
        Date endDate;
        // Yesterday when HIDE_TODAY_SUMMARY is set; otherwise the day of the latest transaction in
        // the last 30 days.
        if (getIntent().getExtras() != null ? getIntent().getExtras().getBoolean(HIDE_TODAY_SUMMARY) : false) {
            begDate = DateUtils.startOfDay(null);
            begDate = DateUtils.addDays(begDate, -1);
        }
        else {
            // If the daily lookup gave null, null goes on to startOfDay, the same argument this
            // class passes elsewhere to mean the current day.
            begDate = maxTxnDateForDay;
        }
        begDate = DateUtils.startOfDay(begDate);
        endDate = DateUtils.endOfDay(begDate);
        Bundle args = new Bundle();
        args.putBoolean("showAllTxns", true);
        args.putLong("beg_date", begDate.getTime());
        args.putLong("end_date", endDate.getTime());
        args.putString("period_type", "day");
        args.putBoolean("from_spend_summary_activity", true);
        dailyCategoryFragment = new DailyCategoryFragment();
        dailyCategoryFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, dailyCategoryFragment).commitAllowingStateLoss();

        Bundle trendArgs = new Bundle();
        trendArgs.putLong("beg_date", begDate.getTime());
        trendArgs.putLong("end_date", endDate.getTime());
        trendArgs.putString("period_type", "day");
        trendArgs.putString("viewType", "nospend");
        trendFragment = new TrendFragment();
        trendFragment.setArguments(trendArgs);
        getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commitAllowingStateLoss();
        trendFragment.setSelectionListener(new PeriodSelectionListener() {
            @Override
            public void onSelect(int selectedPeriodNum, int inPeriod) {
                Date selectedDate = trendFragment.getSelectedDate();
                dailyCategoryFragment.setBegDate(selectedDate);
            }
        });
    }

    final void showMonthlySummaryView() {
        Date begDate;
        Date endDate;
        // The month holding the latest transaction up to the end of last month. A null value goes
        // to startOfMonth unchanged.
        begDate = maxTxnDateForMonth;
        begDate = DateUtils.startOfMonth(begDate);
        endDate = DateUtils.endOfMonth(begDate);

        Bundle args = new Bundle();
        args.putBoolean("showAllTxns", true);
        args.putLong("beg_date", begDate.getTime());
        args.putLong("end_date", endDate.getTime());
        args.putString("period_type", "month");
        args.putBoolean("from_spend_summary_activity", true);
        monthlyCategoryFragment = new MonthlyCategoryFragment();
        monthlyCategoryFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, monthlyCategoryFragment).commitAllowingStateLoss();

        Bundle trendArgs = new Bundle();
        trendArgs.putLong("beg_date", begDate.getTime());
        trendArgs.putLong("end_date", endDate.getTime());
        trendArgs.putString("period_type", "month");
        trendArgs.putString("viewType", "nospend");
        trendFragment = new TrendFragment();
        trendFragment.setArguments(trendArgs);
        getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commitAllowingStateLoss();
        trendFragment.setSelectionListener(new PeriodSelectionListener() {
            @Override
            public void onSelect(int selectedPeriodNum, int inPeriod) {
                Date selectedDate = trendFragment.getSelectedDate();
                monthlyCategoryFragment.setBegDate(selectedDate);
            }
        });
    }

    private void initializeMaxTxnDateForDailyTrends(UserTransactionDao userTransactionDao) {
        Date maxDate = null;
        try {
            maxDate = DateUtils.endOfDay(null);
            // The window runs from the start of the day 30 days back through the end of today.
            Date minDate = DateUtils.startOfDay(DateUtils.addDays(maxDate, -30));
            maxTxnDateForDay = userTransactionDao.getMaxTxnDate(minDate, maxDate);
        } catch (Exception e) {
            Log.e(TAG, "error in getting max date for day", e);
        }
    }

    private void initializeMaxTxnDateForWeeklyTrends(UserTransactionDao userTransactionDao) {
        Date maxDate = null;
        try {
            // The window ends one day after DateUtils.endOfWeek for today, the same one-day offset
            // showWeeklySummaryView applies to weeks, and reaches back 180 days from there.
            maxDate = DateUtils.addDays(DateUtils.endOfWeek(null), 1);
            Date minDate = DateUtils.startOfDay(DateUtils.addDays(maxDate, -180));
            maxTxnDateForWeek = userTransactionDao.getMaxTxnDate(minDate, maxDate);
        } catch (Exception e) {
            Log.e(TAG, "error in getting max date for week", e);
        }
    }

    private void initializeMaxTxnDateForMonthlyTrends(UserTransactionDao userTransactionDao) {
        Date maxDate = null;
        try {
            // endOfMonth is applied again after subtracting a month so that the result is the last
            // moment of the previous month, whatever day the subtraction yields. The current month
            // is thus excluded. If this is month M, the window runs from the start of month M - 13
            // to the end of month M - 1.
            maxDate = DateUtils.endOfMonth(DateUtils.addMonths(DateUtils.endOfMonth(null), -1));
            Date minDate = DateUtils.startOfMonth(DateUtils.addMonths(maxDate, -12));
            maxTxnDateForMonth = userTransactionDao.getMaxTxnDate(minDate, maxDate);
        } catch (Exception e) {
            Log.e(TAG, "error in getting max date for month", e);
        }
    }

    private void initializeMaxTxnDateForYearlyTrends(UserTransactionDao userTransactionDao) {
        Date maxDate = null;
        try {
            Date now = new Date();
            maxDate = PeriodUtils.endOfPeriod("year", now);
            // The window runs from the start of the month 68 months before now to the end of the
            // current year.
            Date minDate = PeriodUtils.startOfPeriod("month", DateUtils.addMonths(now, -68));
            maxTxnDateForYear = userTransactionDao.getMaxTxnDate(minDate, maxDate);
        } catch (Exception e) {
            Log.e(TAG, "error in getting max date for year", e);
        }
    }
    
    enum SummaryType {
        Daily,
        Weekly,
        Monthly,
        Yearly
    }

    /**
     * Spinner rows come straight from summaryTitles, with the position used as the item id.
     */
    class SummaryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return summaryTitles.length;
        }

        @Override
        public String getItem(int position) {
            return summaryTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused and only their text is reset; new rows are inflated
                // without a parent.
                convertView = getLayoutInflater().inflate(R.layout.summary_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.summary_text);
            textView.setText(summaryTitles[position]);
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public String getScreenName() {
        return "Summary";
    }

}
