package com.branevex.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * Opens whizlib.db the way the services do (BraneVexHelperManager with the default loader, so
 * DataHelper.onCreate builds every table from the entities) and runs the DAOs' own queries on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataHelperQueryTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private ConnectionSource cs;

    @Before
    public void openDatabase() {
        DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                BraneVexHelperManager.defaultOpenHelperLoader);
        cs = helper.getConnectionSource();
    }

    @After
    public void closeDatabase() {
        BraneVexHelperManager.releaseHelper();
    }

    private static UserTransaction txn(String msgType, String msgSubType, double amount, Date date) {
        UserTransaction t = new UserTransaction();
        t.setMsgType(msgType);
        t.setMsgSubType(msgSubType);
        t.setAmount(amount);
        t.setDate(date);
        t.setTxnDate(date);
        return t;
    }

    /**
     * The raw "select sum(amount) ... where msg_type ... and msg_subtype ... and date between ...
     * and marked_as_delete = 0" counts only live expense debits of the range.
     */
    @Test
    public void totalExpenseSumsLiveExpenseDebitsOfTheRange() throws Exception {
        UserTransactionDao dao = DaoFactory.getUserTransactionDao(cs);
        long now = System.currentTimeMillis();
        dao.create(txn("debit-transaction", "expense", 120.5, new Date(now - DAY)));
        dao.create(txn("debit-transaction", "expense", 30, new Date(now - 2 * DAY)));
        UserTransaction deleted = txn("debit-transaction", "expense", 1000, new Date(now - DAY));
        deleted.setMarkedAsDelete(true);
        dao.create(deleted);
        dao.create(txn("credit-transaction", "income", 500, new Date(now - DAY)));
        dao.create(txn("debit-transaction", "expense", 70, new Date(now - 40 * DAY)));

        assertEquals(150.5, dao.getTotalExpense(new Date(now - 10 * DAY), new Date(now)), 0.001);
    }

    /**
     * Notifications count while their type is positive and the user has neither acted nor
     * dismissed them, within the txn_date range.
     */
    @Test
    public void activeNotificationsLeaveOutActedDismissedAndInactive() throws Exception {
        UserNotificationDao dao = DaoFactory.getUserNotificationDao(cs);
        long now = System.currentTimeMillis();
        int[][] rows = {
                // type, acted, dismissed, days ago
                {UserNotification.ACCOUNT_MISSING, 0, 0, 1},
                {UserNotification.NEW_BILL, 0, 0, 2},
                {UserNotification.BILL_PAY, 1, 0, 1},
                {UserNotification.BILL_PAY, 0, 1, 1},
                {0, 0, 0, 1},
                {UserNotification.NEW_BILL, 0, 0, 30},
        };
        for (int[] row : rows) {
            UserNotification n = new UserNotification();
            n.setType(row[0]);
            n.setUserActed(row[1] == 1);
            n.setUserDismissed(row[2] == 1);
            n.setTxnDate(new Date(now - row[3] * DAY));
            dao.create(n);
        }

        assertEquals(2, dao.getActiveNotificationsCount(new Date(now - 7 * DAY), new Date(now)));
    }
}
