/*
 * Marks a batch of user transactions as reimbursed on a background thread, stamping each one with
 * the current time and updating it through the transaction DAO. Back on the main thread, it clears
 * the fragment's pending-by-position map. It then swaps in the reimbursed-transactions screen if
 * the fragment asked for that, or else reloads the current list.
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

final class MarkReimbursedTask extends AsyncTask {
    ArrayList<UserTransaction> transactions;
    final ReimbursementTransactionFragment fragment;

    MarkReimbursedTask(ReimbursementTransactionFragment fragment, ArrayList arrayList) {
        this.fragment = fragment;
        transactions = arrayList;
    }

    private Void markReimbursed() {
        ConnectionSource connection = fragment.getConnection();
        // With no connection, nothing is written, but the post-execute step still clears the map
        // and reloads.
        if (connection != null) {
            // A failure on one update ends the loop: earlier rows stay updated, later ones stay
            // unchanged, and the error is only logged.
            try {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection);
                for (UserTransaction userTransaction : transactions) {
                    userTransaction.setReimbursed(true);
                    userTransaction.setDateModified(new Date());
                    userTransactionDao.update(userTransaction);
                }
            } catch (Exception e) {
                Log.e("ReimbTxnFragment", "Error while marking txns as reimbursed", e);
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return markReimbursed();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        // Clearing the map drops the pending entries, so they are not committed again later.
        if (fragment.transactionsByPosition != null) {
            fragment.transactionsByPosition.clear();
        }
        // The flag is reset before switching screens, so one request causes exactly one switch.
        if (fragment.showReimbursedOnFinish) {
            fragment.showReimbursedOnFinish = false;
            ReimbursedTransactionFragment reimbursedTransactionFragment = new ReimbursedTransactionFragment();
            fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.data_layout, reimbursedTransactionFragment).commit();
            return;
        }
        // Without a screen switch, the fragment reloads its list so the marked transactions drop
        // out of view.
        fragment.startLoad();
    }
}
