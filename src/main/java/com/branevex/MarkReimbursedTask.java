/*
 * Background task that flags each given transaction as reimbursed, stamps its modified time and
 * saves it through the user transaction DAO. Back on the UI thread, it asks the owning adapter's
 * fragment to reload and logs an event. The reload runs only after every write has finished, so
 * the refreshed list sees the saved rows.
 */
package com.branevex;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.Date;
import java.util.List;

final class MarkReimbursedTask extends AsyncTask<Void, Void, Void> {

    final ReimbursableGroupAdapter owner;

    protected final Void doInBackground(Void... params) {
        return markReimbursed();
    }

    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Without a fragment there is neither a reload nor an event.
        if (owner.fragment != null) {
            owner.fragment.startLoad();
            ((BaseActivity) owner.fragment.getActivity()).logEvent("Whole Month Txn Reimbursed");
        }
    }

    List<UserTransaction> transactions;

    MarkReimbursedTask(ReimbursableGroupAdapter owner, List list) {
        this.owner = owner;
        transactions = list;
    }

    private Void markReimbursed() {
        UserTransactionDao userTransactionDao;
        ConnectionSource connection = ((BaseActivity) owner.context).getConnection();
        // With no open connection nothing is written, but onPostExecute still runs and reloads.
        if (connection == null) {
            return null;
        }
        try {
            userTransactionDao = DaoFactory.getUserTransactionDao(connection, true);
            // A failure on any row ends the loop. Rows already updated stay saved, and the error
            // is only logged.
            for (UserTransaction userTransaction : transactions) {
                userTransaction.setReimbursed(true);
                userTransaction.setDateModified(new Date());
                userTransactionDao.update(userTransaction);
            }

        } catch (Exception e) {
            Log.e(ReimbursableGroupAdapter.TAG, "Error while marking txns as reimbursed", e);
        }
        return null;
    }
}
