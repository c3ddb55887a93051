/*
 * Passes the transaction and notification DAOs, with the context, to
 * Utils.processDebitTxnsForUserInput. Errors, including a DAO that cannot be created, are logged
 * and swallowed, so the patch never throws to its caller.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;

public class PatcherV21 extends BasePatcher {
    public static final String TAG = "PatcherV21";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
            UserNotificationDao userNotificationDao = DaoFactory.getUserNotificationDao(connectionSource);

            Utils.processDebitTxnsForUserInput(context, userTransactionDao, userNotificationDao);
        } catch (Exception e) {
            Log.e(TAG, "error processing user notification from txn", e);
        }
    }
}
