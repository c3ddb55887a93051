/*
 * Background task that marks a batch of transactions as reimbursable but not reimbursed and saves
 * each one. Afterwards, on the UI thread, it clears the fragment's staged selections. If the
 * fragment flagged an undo as pending, it swaps in a ReimbursementTransactionFragment; otherwise
 * it reloads the fragment's own list through startLoad.
 */
package com.branevex.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

// Mark Not Reimbursed task
final class MarkNotReimbursedTask extends AsyncTask
{
    ArrayList<UserTransaction> transactions;
    final ReimbursedTransactionFragment fragment;

    MarkNotReimbursedTask(ReimbursedTransactionFragment fragment, ArrayList arraylist)
    {
        this.fragment = fragment;
        transactions = arraylist;
    }

    private Void markNotReimbursed()
    {
        // Without a connection source nothing is written, and the task still finishes and runs
        // onPostExecute as usual.
        ConnectionSource connectionsource = fragment.getConnection();
        if(connectionsource != null)
        {
            try
            {
                UserTransactionDao usertransactiondao = DaoFactory.getUserTransactionDao(connectionsource);
                // Each transaction gets a fresh modification date before its update. An exception
                // on one row ends the loop, so earlier rows stay saved and later ones are left
                // unchanged.
                for(Iterator iterator = transactions.iterator(); iterator.hasNext();)
                {
                    UserTransaction usertransaction = (UserTransaction)iterator.next();
                    usertransaction.setReimbursable(true);
                    usertransaction.setReimbursed(false);
                    usertransaction.setDateModified(new Date());
                    usertransactiondao.update(usertransaction);
                }

            }
            catch(Exception exception)
            {
                Log.e("ReimbursedTxnFragment", "Error while marking txns as not reimbursed", exception);
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return markNotReimbursed();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((Void)obj);
        // Staged selections are cleared whether or not the writes succeeded.
        if(fragment.transactionsByPosition != null)
            fragment.transactionsByPosition.clear();
        // ReimbursableShowListener sets this flag before asking for the write, so the switch to
        // the reimbursable list happens here once the rows are saved.
        if(fragment.isUndoPending)
        {
            fragment.isUndoPending = false;
            ReimbursementTransactionFragment reimbursementtransactionfragment = new ReimbursementTransactionFragment();
            fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.data_layout, reimbursementtransactionfragment).commit();
        } else
        {
            fragment.startLoad();
        }
    }
}
