/*
 * Recomputes refundable transaction amounts through the DAO, then writes 0 as the stored split
 * sync time; each step has its own try, so the reset still runs when the recompute fails.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;

public class PatcherV45 extends BasePatcher {
    public static final String TAG = "PatcherV45";

    @Override
    public void apply() {
        try {
            // recompute refundable transaction amounts
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
            userTransactionDao.updateRefundableTxnAmount();
        } catch(Exception e) {
            Log.e(TAG, "error running the PatcherV45", e);
        }

        try {
            Utils.putLong(context, "SPLIT_LAST_MODIFICATIONS_SYNC_TIME", 0L);
        } catch(Exception e) {
            Log.e(TAG, "error running the PatcherV45", e);
        }

    }
}
