/*
 * Removes transactions that duplicate a realtime transaction. For each realtime transaction the
 * DAO's duplicate lookup is consulted. When a duplicate is found, it is deleted and its msg id is
 * recorded under txns_marked_for_delete, and the realtime transaction is saved with its realtime
 * flag cleared.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.List;

public class PatcherV9 extends BasePatcher {
    public static final String TAG = "PatcherV9";

    @Override
    public void apply() {
        ConnectionSource cs = getConnection();
        if (cs != null) {
            try {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(cs);
                List<UserTransaction> realTimeTxns = userTransactionDao.getRealTimeTxns();
                ArrayList<UserTransaction> deleteTxns = new ArrayList<UserTransaction>();
                for (UserTransaction txn : realTimeTxns) {
                    // find duplicate for this txn
                    UserTransaction duplicateTxn = userTransactionDao.findDuplicateForRealtime(txn);
                    // Each deletion and update is written at once rather than batched, so an
                    // exception partway leaves earlier pairs already changed.
                    if (duplicateTxn != null) {
                        userTransactionDao.delete(duplicateTxn);
                        Utils.markForDelete(getContext(),"txns_marked_for_delete", duplicateTxn.getMsgId());
                        txn.setRealtime(false);
                        userTransactionDao.update(txn);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "error applying patch - venus125", e);
            }
        }
    }

}
