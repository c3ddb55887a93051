/*
 * Deletes a user account in the background and reports the outcome. deleteAccount detaches the
 * accounts linked to it, delinks billers for a credit-card account, delinks its transactions and
 * deletes the user-created ones, removes the account row, reloads UserViewFilter and logs an
 * analytics event. onPostExecute reads the failed flag: on failure it shows a red message and
 * stays open; on success it shows a green message and finishes with result code 1, right away when
 * there is no status view or after 500 ms through DeleteUserAccountFinisher.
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
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.UserViewFilter;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public final class DeleteUserAccountTask extends AsyncTask<Void, Void, Void> {

    /**
     * Package-private so DeleteUserAccountFinisher can set the result and finish it.
     */
    final BaseActivity activity;
    private final UserAccount account;
    private final TextView statusView;
    private final View progressView;
    /**
     * Set when there is no connection, so that case is reported as a failure.
     */
    private boolean failed = false;

    @Override
    protected final Void doInBackground(Void[] params) {
        return deleteAccount();
    }

    @Override
    protected final void onPostExecute(Void result) {
        if (failed) {
            if (statusView != null) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                statusView.setText("Failed to delete the Account");
                statusView.setTextColor(activity.getResources().getColor(R.color.red));
            }
        } else {
            if (statusView != null) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                statusView.setText("Account deleted successfully!");
                statusView.setTextColor(activity.getResources().getColor(R.color.due_green));
                statusView.postDelayed(new DeleteUserAccountFinisher(this), 500L);
            } else {
                activity.setResult(1);
                activity.finish();
            }
        }
    }

    /**
     * Takes the progress view before the status view.
     */
    public DeleteUserAccountTask(BaseActivity activity, UserAccount acc, View process,
            TextView status) {
        this.activity = activity;
        this.account = acc;
        this.statusView = status;
        this.progressView = process;
    }

    private Void deleteAccount() {
        ConnectionSource connection = activity.getConnection();
        if (connection != null) {
            try {
                UserBillerDao billerDao = DaoFactory.getUserBillerDao(connection);
                UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
                // A null list from getLinkedAccounts would throw at size() and mark the task
                // failed.
                List<UserAccount> linkedAccounts = accountDao.getLinkedAccounts(account.getId());
                if (linkedAccounts.size() > 0) {
                    List<String> accIds = new ArrayList<String>();
                    for (UserAccount acc : linkedAccounts) {
                        // Each linked account is marked unsynced, its parent cleared and its label
                        // set to personal; their transactions are relabeled personal before the
                        // accounts are saved in one updateAccounts call.
                        acc.setSynced(false);
                        acc.setParentAccountId(null);
                        acc.setSystemLabel("personal");
                        accIds.add(acc.getId());
                    }
                    txnDao.markSystemLabelForAccountTransactions(accIds, "personal");
                    accountDao.updateAccounts(linkedAccounts);
                }
                if ("credit-card".equalsIgnoreCase(account.getType())) {
                    billerDao.delinkUserBillerForAccountId(account.getId());
                }
                // Transactions are delinked and the user-created ones deleted before the account
                // row itself is removed.
                txnDao.delinkTransactions(account.getId());
                txnDao.deleteUserCreatedTransactions(account.getId());
                accountDao.deleteById(account.getId());
                // Reloads the filter only after every database change above has been made.
                UserViewFilter.reload(activity);
                failed = false;

                Bundle params = new Bundle();
                params.putString("Action", "Done");
                activity.logEvent("Delete User Account", params);
            } catch (Exception ex) {
                // Steps finished before the exception stay saved; only the flag records the
                // failure.
                failed = true;
                Log.e("DeleteUserAccountTask", "error deleting the account", ex);
            }
        } else {
            failed = true;
        }
        return null;
    }

}
