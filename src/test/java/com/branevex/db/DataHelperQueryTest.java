package com.branevex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

/**
 * Opens whizlib.db the way the services do (BraneVexHelperManager with the default loader, so
 * DataHelper.onCreate builds every table from the entities) and runs the DAOs' own queries on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataHelperQueryTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private ConnectionSource cs;

    /**
     * The helper is process-wide and tests run before this one may still hold it (on their own
     * database file): release every holder so this test opens a fresh whizlib.db.
     */
    static void releaseLeftHelper() {
        for (int i = 0; i < 1000; i++) {
            BraneVexHelperManager.releaseHelper();
        }
    }

    @Before
    public void openDatabase() {
        releaseLeftHelper();
        DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                BraneVexHelperManager.defaultOpenHelperLoader);
        cs = helper.getConnectionSource();
    }

    @After
    public void closeDatabase() {
        // UserViewFilter keeps its instance in a static: leave it showing everything.
        UserViewFilter.getInstance().setShowFlags(RuntimeEnvironment.getApplication(), true, true);
        UserViewFilter.invalidate();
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

    private static UserAccount account(String id, String bankId, String systemLabel) {
        UserAccount a = new UserAccount();
        a.setId(id);
        a.setUserId("user-1");
        a.setName(id);
        a.setType("bank");
        a.setBankName("Demo Bank");
        a.setBankId(bankId);
        a.setSystemLabel(systemLabel);
        return a;
    }

    private static UserTransaction expense(String accountId, String systemLabel, double amount, Date date) {
        UserTransaction t = txn("debit-transaction", "expense", amount, date);
        t.setAccountId(accountId);
        t.setSystemLabel(systemLabel);
        return t;
    }

    /**
     * An account and its transaction saved through their DAOs come back through the DAOs' own
     * queries: the bank's accounts, and the account's transactions of a period (not those
     * outside it).
     */
    @Test
    public void savedAccountAndTransactionComeBackThroughTheirQueries() throws Exception {
        UserAccountDao accounts = DaoFactory.getUserAccountDao(cs);
        UserTransactionDao txns = DaoFactory.getUserTransactionDao(cs);
        long now = System.currentTimeMillis();
        accounts.create(account("acc-1", AppConfig.clientId, "personal"));
        UserTransaction saved = expense("acc-1", "personal", 250.75, new Date(now - DAY));
        txns.create(saved);
        txns.create(expense("acc-1", "personal", 10, new Date(now - 60 * DAY)));

        List<UserAccount> bankAccounts = accounts.getAccountsForBank("Demo Bank");
        assertEquals(1, bankAccounts.size());
        assertEquals("acc-1", bankAccounts.get(0).getId());
        assertEquals("personal", bankAccounts.get(0).getSystemLabel());

        List<UserTransaction> period = txns.getTxnsByAccountId("acc-1", new Date(now - 7 * DAY), new Date(now));
        assertEquals(1, period.size());
        assertEquals(saved.getId(), period.get(0).getId());
        assertEquals(250.75, period.get(0).getAmount(), 0.001);
        assertEquals("acc-1", period.get(0).getAccountId());
    }

    /**
     * With the user's view filter (business hidden, and an account of another bank, which
     * UserAccountDao hides on save), the filtering DAO's expense list keeps only the personal
     * rows of visible accounts; the plain DAO still lists them all.
     */
    @Test
    public void filteredExpenseListLeavesOutHiddenAccountsAndBusinessRows() throws Exception {
        UserAccountDao accounts = DaoFactory.getUserAccountDao(cs);
        long now = System.currentTimeMillis();
        accounts.create(account("own", AppConfig.clientId, "personal"));
        accounts.create(account("work", AppConfig.clientId, "business"));
        accounts.create(account("other", "another-bank", "personal"));
        UserTransactionDao plain = DaoFactory.getUserTransactionDao(cs);
        plain.create(expense("own", "personal", 10, new Date(now - DAY)));
        plain.create(expense("work", "business", 20, new Date(now - DAY)));
        plain.create(expense("other", "personal", 30, new Date(now - DAY)));

        UserViewFilter.invalidate();
        UserViewFilter filter = UserViewFilter.load(RuntimeEnvironment.getApplication());
        assertTrue(filter.getHiddenAccountIds().contains("other"));
        filter.setShowFlags(RuntimeEnvironment.getApplication(), true, false);

        Date from = new Date(now - 7 * DAY);
        List<UserTransaction> shown = DaoFactory.getUserTransactionDao(cs, true).getExpenseTxnList(from, new Date(now));
        assertEquals(1, shown.size());
        assertEquals("own", shown.get(0).getAccountId());
        assertEquals(3, plain.getExpenseTxnList(from, new Date(now)).size());
    }

    /**
     * With the crash-reporting flag off, nothing hidden and business accounts hidden, the view
     * filter is only the system_label condition, so the filtered total still runs.
     */
    @Test
    public void filteredTotalWithOnlyBusinessHiddenCountsPersonalRows() throws Exception {
        long now = System.currentTimeMillis();
        UserTransactionDao plain = DaoFactory.getUserTransactionDao(cs);
        plain.create(expense("own", "personal", 10, new Date(now - DAY)));
        plain.create(expense("work", "business", 20, new Date(now - DAY)));
        boolean flag = AppConfig.crashReportingEnabled;
        AppConfig.crashReportingEnabled = false;
        try {
            UserViewFilter.invalidate();
            UserViewFilter.load(RuntimeEnvironment.getApplication())
                    .setShowFlags(RuntimeEnvironment.getApplication(), true, false);
            assertEquals(10, DaoFactory.getUserTransactionDao(cs, true)
                    .getTotalExpense(new Date(now - 7 * DAY), new Date(now)), 0.001);
        } finally {
            AppConfig.crashReportingEnabled = flag;
        }
    }

    /**
     * Unprocessed rows (no template id, no type) are listed only for the given addresses.
     */
    @Test
    public void unprocessedTransactionsKeepToTheGivenAddresses() throws Exception {
        UserTransactionDao dao = DaoFactory.getUserTransactionDao(cs);
        long now = System.currentTimeMillis();
        UserTransaction mine = txn(null, null, 10, new Date(now - DAY));
        mine.setAddress("BANK-A");
        mine.setMsgTemplateId("");
        dao.create(mine);
        UserTransaction other = txn(null, null, 20, new Date(now - DAY));
        other.setAddress("BANK-B");
        other.setMsgTemplateId("");
        dao.create(other);

        List<UserTransaction> found = dao.getUnprocessedTransactions(java.util.Arrays.asList("BANK-A"));
        assertEquals(1, found.size());
        assertEquals("BANK-A", found.get(0).getAddress());
    }
}
