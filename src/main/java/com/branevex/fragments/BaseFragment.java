/*
 * Base for data fragments. It holds the reporting period, fetches a database helper on first use
 * and releases it on destroy, and runs at most one background load per refreshTask reference. The
 * period comes from the "period_type", "beg_date" and "end_date" arguments, with dates in epoch
 * millis, or from PeriodUtils defaults. setBegDate and resetPeriod recompute the end date and
 * reload. onResume starts a FragmentTask on the thread pool. onPause cancels it and clears the
 * reference so the next resume can start a fresh one.
 */
package com.branevex.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.DataHelper;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.exceptions.ActivityNullException;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseFragment extends Fragment {

	protected DisplayImageOptions displayImageOptions;

    /**
     * Volatile so a value written on one thread is seen by reads on any other.
     */
    volatile DataHelper dataHelper;

    /**
     * Once true, getConnection never asks the manager again, even if the helper is later null.
     * onCreate resets it.
     */
    volatile boolean helperAcquired = false;

	volatile boolean destroyed = false;

    /**
     * Non-null from startLoad until onPause cancels it. While it is set, startLoad does nothing.
     */
    FragmentTask refreshTask;

    protected Date begDate;
    protected Date endDate;
    protected String periodType;

    protected PeriodUtils periodUtils;

	/**
	 * Each instance gets its own formatters. SimpleDateFormat is not thread-safe, so one must not
	 * be shared across threads.
	 */
	SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd MMM yyyy");
	SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyyy");
	SimpleDateFormat monthShortYearFormat = new SimpleDateFormat("MMM yy");
	SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    protected View emptyView;

	private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Sets periodType from the defaults so it is non-null before onCreateView reads arguments.
     */
    public BaseFragment() {
        super();
        periodUtils = PeriodUtils.getInstance();
        periodType = periodUtils.getDefaultPeriodType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets both flags so getConnection can fetch a helper again for this instance.
        helperAcquired = false;
        destroyed = false;
        // Shows the unknown-category icon while loading, for empty URIs and on failure. It caches
        // in memory and on disk, and decodes to RGB_565 at two bytes per pixel, with no alpha.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_cat_unknown)
                .showImageForEmptyUri(R.drawable.icon_cat_unknown)
                .showImageOnFail(R.drawable.icon_cat_unknown)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Each key is read independently. A missing end date is derived from the period type and
        // the begin date just computed.
        periodType = (bundle != null && bundle.containsKey("period_type")) ? bundle.getString("period_type")
                    : periodUtils.getDefaultPeriodType();
        begDate =  (bundle != null && bundle.containsKey("beg_date")) ? new Date(bundle.getLong("beg_date"))
                : periodUtils.getDefaultBegDate();
        endDate =  (bundle != null && bundle.containsKey("end_date")) ? new Date(bundle.getLong("end_date"))
                : PeriodUtils.getEndDate(periodType, begDate);

        Log.w(getClass().getName(), "time period: " + periodType + " - " + begDate + " - " + endDate);

		// Returns no view because it only sets the period. Subclasses call it first and then
		// supply their own view.
		return null;
	}

    @Override
    public void onPause() {
        super.onPause();
        if(refreshTask != null) {
            // An AsyncTask can execute only once, so the reference is cleared and the next
            // startLoad creates a new task.
            refreshTask.cancel(true);
            refreshTask = null;
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
        }
        // Runs after any cancellation, whether or not a task was pending.
        onPausedHook();
    }

    protected void onPausedHook() {
        // intentionally empty
    }

	@Override
	public void onResume() {
		super.onResume();
		if(emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		startLoad();
	}

	public final void startLoad() {
        if(refreshTask == null) {
            refreshTask = new FragmentTask(this);
            // The thread-pool executor runs this task in parallel with other AsyncTasks instead of
            // queueing it behind them on the default serial executor.
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

	/**
	 * Reloads the data, as startLoad does; hosts call this when their own data changed.
	 */
	public final void refresh() {
		startLoad();
	}

	public boolean shouldLoad() {
		return true;
	}

	protected abstract void loadData();

    public abstract void refreshData();

	/**
	 * The first call fetches a helper and marks it acquired. Later calls with no helper only log,
	 * either after onDestroy or in an unexpected state, and return null.
	 */
	public ConnectionSource getConnection() {
        // first, we'll try to get the helper from BraneVexHelperManager if we haven't tried that already
        if(dataHelper == null) {
            if(!helperAcquired) {
                if (dataHelper == null) {
                    DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(getActivity(),
                            BraneVexHelperManager.defaultOpenHelperLoader);
                    Log.i("BaseFragment", this + ": got new helper " + helper + " from BraneVexHelperManager");
                    dataHelper = helper;
                    helperAcquired = true;
                }
            // if we were previously destroyed we can't do anything else here
            } else if(destroyed) {
                Log.e("BaseFragment", "A call to onDestroy has already been made and the helper cannot" +
                        " be used after that point");
            } else {
                Log.e("BaseFragment", "Helper is null for some unknown reason");
            }
        }
		// Reads the volatile field once, so the null check and the use see the same helper.
		DataHelper helper = dataHelper;
		return helper != null ? helper.getConnectionSource() : null;
	}

	@Override
	public void onDestroy() {
		// Releases only a helper this fragment holds. Setting destroyed makes any later
		// getConnection log and return null.
		if (dataHelper != null) {
			BraneVexHelperManager.releaseHelper();
			Log.i("BaseFragment", this + ": helper " + dataHelper + " was released, set to null");
			dataHelper = null;
		}
		destroyed = true;
		super.onDestroy();
	}

    public String getPeriodLabel() {
        return periodUtils.getPeriodLabel();
    }

    public final void resetPeriod() {
        periodType = periodUtils.getDefaultPeriodType();
        begDate = periodUtils.getDefaultBegDate();
        endDate = PeriodUtils.getEndDate(periodType, begDate);
        startLoad();
    }


    /**
     * Keeps the current period type and shifts the window. The end date is recomputed from the new
     * begin date and a reload starts.
     */
    public final void setBegDate(Date begDate) {
        Log.i("BaseFragment", "changing beg date: " + begDate + ", periodType: " + periodType);
        this.begDate = begDate;
        this.endDate = PeriodUtils.getEndDate(periodType, begDate);
        startLoad();
    }

    /**
     * Sizes the list to show every row. It reuses one view as convertView while measuring, and the
     * height is the sum of rows plus one divider between each pair. For example, 3 rows of 40 with
     * a divider of 2 give 124. An empty adapter gives 0, and a null adapter leaves the list
     * untouched.
     */
    public static void fitListViewHeight(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter != null) {
            int width = View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int sum = 0;
            View view = null;
            for(int i = 0; i < adapter.getCount(); i++) {
                view = adapter.getView(i, view, lv);
                // Only the first row gets layout params. Later rows come back through getView with
                // that view passed in as convertView.
                if (i == 0)
                    view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.measure(width, View.MeasureSpec.UNSPECIFIED);
                sum += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = sum + (lv.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
            lv.setLayoutParams(params);
            lv.requestLayout();
        }
    }

	protected boolean isNetworkAvailable() {
		if(getActivity() == null) {
			return false;
		}
		ConnectivityManager connManger = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManger.getActiveNetworkInfo();
		// Counts as connected only when an active network exists and reports both available and
		// connected.
		boolean isConnected = activeNetwork != null &&  activeNetwork.isAvailable() && activeNetwork.isConnected();
		return isConnected;
	}

	protected void showConnectionDialog() {
		if (getActivity() != null) {
			final ConnectionDialogFragment connectionDialogFragment = new ConnectionDialogFragment();
			connectionDialogFragment.setPositiveListener(new DismissDialogListener(this));
			connectionDialogFragment.setNegativeListener(new OpenSettingsDialogListener(this));
			connectionDialogFragment.show(getActivity().getSupportFragmentManager(), "connection-dialog");
		}
	}

	public final SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public final void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	/**
	 * Throws a checked exception instead of returning null. A host that is not a BaseActivity
	 * fails the cast with ClassCastException.
	 */
	public final BaseActivity getBaseActivity() throws ActivityNullException {
		if (super.getActivity() == null) throw new ActivityNullException("Activity was null");
		return (BaseActivity) super.getActivity();
	}

}
