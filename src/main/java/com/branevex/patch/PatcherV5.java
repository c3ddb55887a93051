/*
 * Removes duplicate transactions. The DAO supplies a list of message ids, and for each one the DAO
 * returns all transactions with that id. Every transaction except the last in that list is
 * deleted. Without a connection source, nothing happens.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.List;

/**
 * Delete duplicate transactions for venus 122.
 */
public class PatcherV5 extends BasePatcher {

    public static final String TAG = "PatcherV5";

    @Override
    public void apply() {

        final ConnectionSource cs = getConnection();
        if (cs != null) {
            try {
                final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(cs);

                final List<String> duplicateTxns = userTransactionDao.getDuplicateTxns();

                for (String duplicateMsgId : duplicateTxns) {
                    List<UserTransaction> duplicates = userTransactionDao.getAllByMsgId(duplicateMsgId);
                    // The loop stops one short of the end, so the last row survives, e.g. three
                    // rows with the same message id lose the first two; a list of one or zero rows
                    // deletes nothing.
                    for(int d = 0; d < duplicates.size() - 1; d++) {
                        // delete duplicate transactions.
                        UserTransaction txn = duplicates.get(d);
                        Log.e("patch-venus122", "deleting duplicate txn: "+txn.getMsgId());
                        userTransactionDao.delete(txn);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error applying patch - venus122", e);
            }
        }
    }
}
