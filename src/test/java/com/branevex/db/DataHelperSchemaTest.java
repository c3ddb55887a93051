package com.branevex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.model.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * whizlib.db as SQLiteOpenHelper hands it to DataHelper: built by onCreate on a first install,
 * and carried by onUpgrade from the previous schema version (18) to the current one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataHelperSchemaTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The entities DataHelper.createTables builds a table for. */
    private static final Class<?>[] ENTITIES = {
            UserTransaction.class, Merchant.class, MerchantIdentifier.class, MsgTemplate.class,
            UserAccount.class, UserLocation.class, Category.class, UserRecurringExpense.class,
            UserAlert.class, Biller.class, User.class, UserFeedback.class, Bank.class,
            BankSmsTemplate.class, MerchantCategory.class, UserNotification.class, UserCard.class,
            PkgInfo.class, CloudFile.class, UserBill.class, UserBiller.class, BillerType.class,
            PaymentTemplate.class, BillPaymentTransactionLog.class, Contact.class, Email.class,
            Phone.class, ContactPhone.class, ContactEmail.class, SplitGroup.class,
            SplitGroupMember.class, SplitTransaction.class, SplitTransactionData.class,
            SettlementData.class, SettlementTransaction.class, AutoLinkBank.class, WalletType.class,
            UserWallet.class, UserWalletTxn.class, AppProperty.class, Coupons.class,
            ReferralCampaign.class, UserReferrer.class};

    @Before
    public void releaseLeftHelper() {
        DataHelperQueryTest.releaseLeftHelper();
    }

    private DataHelper open() {
        return (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                BraneVexHelperManager.defaultOpenHelperLoader);
    }

    @After
    public void closeDatabase() {
        BraneVexHelperManager.releaseHelper();
    }

    /**
     * onCreate's failures are only logged, so every table of every entity, with every column its
     * DAO maps, and both full-text tables must be there after the first open.
     */
    @Test
    public void firstOpenCreatesEveryTableWithItsMappedColumns() throws Exception {
        DataHelper helper = open();
        HashMap<String, String[]> tables = helper.getDbTableDetails();
        ConnectionSource cs = helper.getConnectionSource();
        for (Class<?> entity : ENTITIES) {
            BaseDaoImpl<?, ?> dao = (BaseDaoImpl<?, ?>) DaoManager.createDao(cs, entity);
            String table = dao.getTableInfo().getTableName();
            assertNotNull("no table " + table, tables.get(table));
            List<String> columns = Arrays.asList(tables.get(table));
            for (FieldType field : dao.getTableInfo().getFieldTypes()) {
                assertTrue(table + " lacks " + field.getColumnName(), columns.contains(field.getColumnName()));
            }
        }
        assertNotNull(tables.get("txn_search"));
        assertNotNull(tables.get("contact_search"));
    }

    /**
     * A version 18 file lacks msg_template.usage_count, user_transaction.marked_as_delete and the
     * index over usage_count; opening it runs onUpgrade(18, 19), which adds them, and a row
     * written before the upgrade reads as not deleted, so the expense total counts it.
     */
    @Test
    public void upgradeFromVersion18AddsItsColumnsAndKeepsOldRowsLive() throws Exception {
        long now = System.currentTimeMillis();
        Timestamp yesterday = new Timestamp(now - DAY);
        SQLiteDatabase db = open().getWritableDatabase();
        db.execSQL("DROP INDEX IF EXISTS mt_address_usage_weight_idx");
        db.execSQL("ALTER TABLE msg_template DROP COLUMN usage_count");
        db.execSQL("ALTER TABLE user_transaction DROP COLUMN marked_as_delete");
        db.execSQL("INSERT INTO user_transaction (msg_type, msg_subtype, amount, date, txn_date) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"debit-transaction", "expense", 42.5, yesterday.toString(), yesterday.toString()});
        db.setVersion(18);
        BraneVexHelperManager.releaseHelper();

        DataHelper helper = open();
        SQLiteDatabase upgraded = helper.getWritableDatabase();
        assertEquals(19, upgraded.getVersion());
        assertTrue(Arrays.asList(helper.getDbTableDetails().get("msg_template")).contains("usage_count"));
        Cursor index = upgraded.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND name = ?",
                new String[]{"mt_address_usage_weight_idx"});
        assertEquals(1, index.getCount());
        index.close();
        UserTransactionDao dao = DaoFactory.getUserTransactionDao(helper.getConnectionSource());
        assertEquals(42.5, dao.getTotalExpense(new Date(now - 7 * DAY), new Date(now)), 0.001);
    }
}
