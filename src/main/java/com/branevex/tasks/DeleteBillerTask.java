/*
 * Deletes a biller together with its bills and, independently, a user account along with its
 * transactions, on a background thread using the activity's connection. Either part is skipped
 * when its object is null. After the deletes it reloads the view filter and logs analytics events.
 * onPostExecute then shows failure or success text, and on success finishes with result code 1,
 * after a 500 ms delay when a message view exists.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.UserViewFilter;
import com.branevex.whizlib.R;

public final class DeleteBillerTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Package-visible so DeleteBillerFinisher can set the result and finish.
     */
    final BaseActivity activity;
    private final TextView messageView;
    private final View progressView;
    
    private final UserBiller biller;
    private final UserAccount account;
    /**
     * Read in onPostExecute. With no connection it is set, so the failure path runs.
     */
    private boolean deleteFailed = false;

    public DeleteBillerTask(final BaseActivity activity,
                                  final UserBiller biller,
                                  final UserAccount account,
                                  final View progressView,
                                  final TextView messageView)
    {
        this.activity = activity;
        this.biller = biller;
        this.account = account; 
        this.messageView = messageView;
        this.progressView = progressView;
    }

    @Override
    protected final Void doInBackground(final Void... params)
    {
        return deleteBiller();
    }

    private Void deleteBiller()
    {
        final ConnectionSource connection = activity.getConnection();

        if (connection != null) {
            try {
	       	    final UserBillDao userBillDao = DaoFactory.getUserBillDao(connection);
	    		final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connection);
	    		final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connection);
	    		final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection);

	    		//first delete the biller and its bills
	    		if (biller != null)
	    		{
		    		// Bills are found through their user_biller_id column and deleted before the
		    		// biller row itself.
		    		userBillDao.delete(userBillDao.queryForEq("user_biller_id", Integer.valueOf(biller.getId())));
		    		userBillerDao.delete(biller);
	    		}
	    			
	    		if (account != null)
	    		{
	    			// The account's transactions go through the two DAO calls first; only then is
	    			// the account row deleted by id.
	    			userTransactionDao.delinkTransactions(account.getId());
	    			userTransactionDao.deleteUserCreatedTransactions(account.getId());
	    			
	    			userAccountDao.deleteById(account.getId());
	    		}
	    		
	    		// This also runs when both biller and account are null, so such a run counts as a
	    		// success.
	    		UserViewFilter.reload(activity);
	    		Bundle params = new Bundle();
	    		params.putString("Action", "Done");
	    		activity.logEvent("Delete Biller", params);
	    		// "Delete Biller" is logged on every success; the account event is logged only
	    		// when an account was passed.
	    		if (account != null) activity.logEvent("Delete User Account", params);
	    		deleteFailed = false;
            }
            catch (final Exception e) {
            	// An exception from any step marks the task failed.
            	deleteFailed = true;
                Log.e("DeleteUserBillerTask", "error deleting the credit card account/biller", e);
            }
        } else {
            deleteFailed = true;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
    	// On failure the activity stays open; without a message view nothing visible happens.
    	if (deleteFailed)
    	{
    		if (messageView != null) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                messageView.setText("Failed to delete the Credit Card");
                messageView.setTextColor(activity.getResources().getColor(R.color.red));
            }
    	}
        else if (messageView != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            messageView.setText("Credit card deleted successfully!");
            messageView.setTextColor(activity.getResources().getColor(R.color.due_green));
            // With a message view, success shows green text and finishes after 500 ms; without one
            // it finishes at once with the same result code 1.
            messageView.postDelayed(new DeleteBillerFinisher(this), 500);
        }
        else {
        	activity.setResult(1);
            activity.finish();
        }
    }
}
