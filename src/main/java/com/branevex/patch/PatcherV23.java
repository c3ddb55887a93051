/*
 * Clears the template id, message type and message subtype on every transaction stored with one
 * particular message template, leaving the rest of each row as it is. The query and all updates
 * run inside a single callBatchTasks call, and any failure is logged and swallowed.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV23 extends BasePatcher {
    public static final String TAG = "PatcherV23";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);

            userTransactionDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    List<UserTransaction> userTransactions = userTransactionDao.getByMsgTemplateId("2c9f8f2c4858fbf0014864cb47be6a78");
                    for (UserTransaction userTransaction : userTransactions) {
                        // With the template id nulled, the row no longer matches this query, so
                        // rerunning the patch finds nothing more to change.
                        userTransaction.setMsgTemplateId(null);
                        userTransaction.setMsgType(null);
                        userTransaction.setMsgSubType(null);
                        userTransactionDao.update(userTransaction);
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error processing user transactions for bad UCO template", e);
        }
    }
}
