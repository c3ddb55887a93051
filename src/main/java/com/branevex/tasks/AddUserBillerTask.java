/*
 * Creates a new UserBiller on a background thread and, when a start date is given, also writes
 * UserBills for it. The first bill is at the start date, then one at each date from
 * biller.getNextDueDate while that date is before the DateUtils.startOfDay(null) cutoff, plus one
 * at the first date not before it. createBiller sets the failed flag on the worker thread, and
 * onPostExecute reads it afterwards on the UI thread. On success the status view shows a message,
 * and BillerResultRunnable, posted 500 ms later, returns the biller id and closes the activity.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.Date;

public final class AddUserBillerTask extends AsyncTask
{

	/**
	 * progressView and statusView may be null; every use checks them first.
	 */
	private final View progressView;
	private final TextView statusView;
	/**
	 * Package-private so BillerResultRunnable can read the biller id and close the activity.
	 */
	final UserBiller biller;
	final BaseActivity activity;
    private boolean failed = false;
    private Date startDate;

    @Override
    protected final Object doInBackground(Object[] objects)
    {
        return createBiller();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // With no connection nothing is created and failed is set, so the failure path runs.
        if (failed)
        {
            if (statusView != null)
            {
                if (progressView != null)
                {
                    progressView.setVisibility(View.GONE);
                }
                statusView.setText("Failed to create a new Biller");
                statusView.setTextColor(activity.getResources().getColor(R.color.red));
            }
        }
        else
        {
            if (statusView != null)
            {
                if (progressView != null)
                {
                    progressView.setVisibility(View.GONE);
                }
                statusView.setText("Biller created successfully!");
                statusView.setTextColor(activity.getResources().getColor(R.color.due_green));
                // The activity stays open for 500 ms with the message shown before
                // BillerResultRunnable sets the result and finishes it.
                statusView.postDelayed(new BillerResultRunnable(this), 500);
            }
            else
            {
                // Without a status view the activity closes at once and no result is set here.
                activity.finish();
            }
        }
    }

	public AddUserBillerTask(BaseActivity activity, UserBiller biller, Date startDate, View progressView, TextView statusView)
    {
        super();
        this.activity = activity;
        this.startDate = startDate;
        this.biller = biller;
        this.statusView = statusView;
        this.progressView = progressView;
    }

    private Void createBiller()
	{
		final ConnectionSource connectionSource = activity.getConnection();
		try {
			if (connectionSource != null)
			{
				final UserBillerDao billerDAO = DaoFactory.getUserBillerDao(connectionSource);
                UserBillDao billDao = DaoFactory.getUserBillDao(connectionSource);

				// If this insert throws, the outer catch marks the task failed and no bills are
				// written.
				billerDAO.create(this.biller);


                UserViewFilter.reload(activity);

                // If a start date is provided, create bills from it up to the next due date
                try {
                    if(this.startDate != null) {
                        Date currentDate = this.startDate;
                        User currentUser = activity.getUser();
                        Date today = DateUtils.startOfDay(null);
                        while(currentDate.before(today)) {
                            //Create a bill for this date
                            UserBill userBill = UserBill.create(this.biller, currentDate, currentUser);
                            billDao.create(userBill);
                            // The next bill date comes from getNextDueDate starting one day after
                            // the current bill. A start date not before the cutoff skips the loop
                            // and yields just one bill, at the start date.
                            currentDate = this.biller.getNextDueDate(DateUtils.addDays(currentDate, 1));
                        }
                        //Also create the bill for the next due date
                        billDao.create(UserBill.create(this.biller, currentDate, currentUser));
                    }
                }
                catch(Exception e) {
                    Log.w("AddUserBillerTask", "Failed to create userbill for from provided date till next due_date on new UserBiller creation", e);
                }

                failed = false;
			}
			else
			{
				failed = true;
			}

		} catch (Exception e) {
			failed = true;
			Log.e("AddUserBillerTask", "error creating a new biller", e);
		} 


		return null;
	}


}
