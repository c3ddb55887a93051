/*
 * Soft-deletes a split group and everything under it in the background, then recomputes balances
 * and starts a split-data sync. onPreExecute shows the progress view, doInBackground runs
 * deleteGroup, and onPostExecute reads the deleteFailed flag that deleteGroup sets to choose
 * between showing an error and finishing the activity. The group, its members, its split
 * transaction data and their split transactions are flagged in that order, each with its own
 * update call.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.sync.SyncUtils;

import java.util.List;

/**
 * Will delete all the split transactions that belong to this group and remove group members.
 * <p/>
 * Exit will be done upon calling {@link #onPostExecute(Object)}
 *
 * @see SplitGroup
 */
public final class DeleteSplitGroupTask extends AsyncTask<Void, Void, Void> {

    private BaseActivity activity;

    private final TextView statusView;
    private final View progressView;
    private final String groupId;
    private ConnectionSource connectionSource;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes values set in
     * doInBackground visible there.
     */
    private boolean deleteFailed;

    @Override
    protected final Void doInBackground(Void[] params) {
        return deleteGroup();
    }

    @Override
    protected final void onPostExecute(Void result) {
        // On failure the progress view is hidden, an error is shown, and the method returns before
        // finish, leaving the activity open.
        if (deleteFailed) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("Split Group could not be deleted.");
            }
            return;
        }
        if (statusView != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("Split Group and its transactions have been deleted!");
        }
        // Finishes only when the delete did not fail.
        activity.finish();
    }

    public DeleteSplitGroupTask(BaseActivity activity, ConnectionSource connectionSource, TextView mStatusView, View mProgressView,
            String groupId) {
        this.activity = activity;
        statusView = mStatusView;
        progressView = mProgressView;
        this.groupId = groupId;
        this.connectionSource = connectionSource;
    }


    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the progress view is visible while the
        // group is deleted.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Soft-deletes the group, its members, its split transaction data and each data entry's split
     * transactions by setting the deleted flag and updating the row. Any exception is logged and
     * recorded, so onPostExecute reports the failure and keeps the activity open.
     */
    private Void deleteGroup() {

        // Uses the activity's connection rather than the one given to the constructor. When it is
        // null nothing is changed and the failure is reported.
        ConnectionSource connection = activity.getConnection();
        if (connection != null) {
            try {

                ContactDao contactDao = DaoFactory.getContactDao(connection);
                SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(connection);
                SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(connection);
                SplitTransactionDataDao splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(connection);
                SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(connection);

                // A missing group makes queryForId return null and setDeleted throw, which the
                // catch below turns into a reported failure.
                SplitGroup splitGroup = splitGroupDao.queryForId(groupId);
                splitGroup.setDeleted(true);
                splitGroupDao.update(splitGroup);
                // Unlike the data list below, the member list is not null-checked; a null list
                // throws and is reported as a failure.
                List<SplitGroupMember> splitGroupMembers =
                        splitGroupMemberDao.getBySplitGroupId(groupId);
                for (SplitGroupMember splitGroupMember : splitGroupMembers) {
                    splitGroupMember.setDeleted(true);
                    splitGroupMemberDao.update(splitGroupMember);
                }

                List<SplitTransactionData> transactionDataList =
                        splitTransactionDataDao.getByGroupId(groupId);
                if (transactionDataList != null) {
                    for (SplitTransactionData splitTransactionData : transactionDataList) {
                        splitTransactionData.setDeleted(true);
                        splitTransactionDataDao.update(splitTransactionData);
                        // Split transactions are looked up by the data entry's own split
                        // transaction data id, not by the group id.
                        List<SplitTransaction> splitTransactions =
                                splitTransactionDao.getBySplitTransactionDataId(
                                        splitTransactionData.getSplitTransactionDataId());
                        if (splitTransactions != null) {
                            for (SplitTransaction splitTransaction : splitTransactions) {
                                splitTransaction.setDeleted(true);
                                splitTransactionDao.update(splitTransaction);
                            }
                        }
                    }
                }

                // Removes search entries whose name equals the group name, passed as a bound
                // parameter, after all the flags are saved.
                contactDao.executeRaw("delete from contact_search where name=?",
                        splitGroup.getGroupName());

                // Balances are recomputed only after every split transaction has been flagged, so
                // the recomputation sees the flagged rows.
                UserAccountBalanceTask.updateBalances(activity, connection);

                // sync the details
                SyncUtils.TriggerSyncSplitDataOnly(activity);
            } catch (Exception ex) {
                // An exception partway through leaves the rows already flagged saved; nothing here
                // rolls them back.
                Log.e("DeleteGroupTask", "", ex);
                deleteFailed = true;
            }
        } else {
            deleteFailed = true;
        }
        return null;
    }

}
