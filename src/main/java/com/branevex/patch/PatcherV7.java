/*
 * Removes bill alerts whose transaction has no due date and marks the pending payment built for
 * each such alert for deletion. Everything runs inside one try, so an exception stops the loop and
 * alerts already deleted stay deleted.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserTransaction;

import java.util.List;

public class PatcherV7 extends BasePatcher {
    public static final String TAG = "PatcherV7";

    @Override
    public void apply() {
        ConnectionSource cs = getConnection();
        // With no connection, nothing is done and nothing is logged.
        if (cs != null) {
            try {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(cs);
                UserAlertDao userAlertDao = DaoFactory.getUserAlertDao(cs);
                List<UserAlert> list = userAlertDao.getAlerts("bills", -1);
                for (UserAlert ua : list) {
                    UserTransaction alertTxn = userTransactionDao.queryForId(ua.getOnTransactionId());
                    if (alertTxn != null && alertTxn.getDueDate() == null) {
                        // old alert without a due date: delete the alert and mark its pending payment for delete
                        Log.e("patch-venus123", "deleting alert and its pending payment: " + ua.getKey());
                        userAlertDao.delete(ua);
                        // The pending payment is found by a msg id built from the alert key and
                        // the action-by date in milliseconds; for key K and a date of 1000 ms it
                        // is mvbill-K-1000.
                        UserTransaction t = userTransactionDao.getByMsgId("mvbill-" + ua.getKey() + "-" + ua.getActionByDate().getTime());
                        if (t != null) {
                            // Its msg id is recorded under the txns_marked_for_delete key before
                            // the row is saved.
                            Utils.markForDelete(getContext(), "txns_marked_for_delete", t.getMsgId());
                            t.setMsgId("mvbill-" + ua.getKey() + "-" + ua.getActionByDate().getTime());
                            userTransactionDao.update(t);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "error applying patch - venus123", e);
            }
        }
    }
}
