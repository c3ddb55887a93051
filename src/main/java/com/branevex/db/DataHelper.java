/*
 * Creates, migrates, empties, rebuilds and inspects the app's SQLite schema, using ORMLite for the
 * mapped model classes and raw SQL for columns, indexes and full-text search tables. A fresh
 * database goes through onCreate to createTables; an older one goes through onUpgrade, which runs
 * the doUpgradeFromVnn steps in ascending order from the stored version up to the current one.
 * Every upgrade step funnels its column additions through addColumn, which asks ifNotExists first,
 * so re-running a step on a schema that already has the column does nothing. recreateDatabase
 * pairs dropTables with createTables, and the two methods cover the same set of tables.
 * getDbTableDetails, dumpTables and getData read the live schema or run arbitrary SQL.
 */
package com.branevex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactEmail;
import com.branevex.db.model.ContactPhone;
import com.branevex.db.model.Coupons;
import com.branevex.db.model.Email;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.Phone;
import com.branevex.db.model.PkgInfo;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.SettlementData;
import com.branevex.db.model.SettlementTransaction;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserCard;
import com.branevex.db.model.UserFeedback;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserRecurringExpense;
import com.branevex.db.model.UserReferrer;
import com.branevex.db.model.UserTransaction;
import com.branevex.db.model.UserWallet;
import com.branevex.db.model.UserWalletTxn;
import com.branevex.db.model.WalletType;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Schema owner for the app database, built on BraneVexSqliteOpenHelper, whose inherited
 * connectionSource and getDao are used throughout.
 */
public class DataHelper extends BraneVexSqliteOpenHelper {

    private static final String TAG = "DataHelper";

    private static final String DATABASE_NAME = "whizlib.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, with the previous number as
     * oldVersion; a matching case and doUpgradeFromVnn step must be added for the old value.
     */
    private static final int DATABASE_VERSION = 19;

    private Context context;

    /**
     * Passes the fixed file name, version and a raw ORMLite config resource id to the superclass;
     * the database itself is only opened later, when the superclass first needs it.
     */
    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;
    }

    /**
     * Runs only for a database with no tables yet, so createTables can use plain createTable
     * rather than the if-not-exists form.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            // A SQLException here is only logged, so a failure partway leaves the tables created
            // before it in place and the rest absent.
            createTables(connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Could not create the database", e);
        }
    }

    /**
     * If we ever have to change the database schema for an upgrade, we update
     * the version number and this method will be called to make the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Logged at error level so the starting version shows in default log filters.
        Log.e(TAG, "old version: " + oldVersion);
        try {
            // Each case runs every step from its own version upward, and newVersion is not
            // consulted. For example, oldVersion 15 runs V15, V16, V17 and V18 in that order,
            // while oldVersion 18 runs only V18.
            switch (oldVersion) {
                // Versions 1 through 12 share one path starting at doUpgradeFromV12, so any
                // database older than 13 gets the full chain of steps.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    doUpgradeFromV12(sqliteDatabase, connectionSource);
                    doUpgradeFromV13(sqliteDatabase, connectionSource);
                    doUpgradeFromV14(sqliteDatabase, connectionSource);
                    doUpgradeFromV15(sqliteDatabase, connectionSource);
                    doUpgradeFromV16(sqliteDatabase, connectionSource);
                    doUpgradeFromV17(sqliteDatabase, connectionSource);
                    doUpgradeFromV18(sqliteDatabase, connectionSource);
                    break;
                case 13:
                    doUpgradeFromV13(sqliteDatabase, connectionSource);
                    doUpgradeFromV14(sqliteDatabase, connectionSource);
                    doUpgradeFromV15(sqliteDatabase, connectionSource);
                    doUpgradeFromV16(sqliteDatabase, connectionSource);
                    doUpgradeFromV17(sqliteDatabase, connectionSource);
                    doUpgradeFromV18(sqliteDatabase, connectionSource);
                    break;
                case 14:
                    doUpgradeFromV14(sqliteDatabase, connectionSource);
                    doUpgradeFromV15(sqliteDatabase, connectionSource);
                    doUpgradeFromV16(sqliteDatabase, connectionSource);
                    doUpgradeFromV17(sqliteDatabase, connectionSource);
                    doUpgradeFromV18(sqliteDatabase, connectionSource);
                    break;
                case 15:
                    doUpgradeFromV15(sqliteDatabase, connectionSource);
                    doUpgradeFromV16(sqliteDatabase, connectionSource);
                    doUpgradeFromV17(sqliteDatabase, connectionSource);
                    doUpgradeFromV18(sqliteDatabase, connectionSource);
                    break;
                case 16:
                    doUpgradeFromV16(sqliteDatabase, connectionSource);
                    doUpgradeFromV17(sqliteDatabase, connectionSource);
                    doUpgradeFromV18(sqliteDatabase, connectionSource);
                    break;
                case 17:
                    doUpgradeFromV17(sqliteDatabase, connectionSource);
                    doUpgradeFromV18(sqliteDatabase, connectionSource);
                    break;
                // Last case, so it needs no break; a newer version's step would go after this
                // call, and a new case would also need the added call appended to every case above
                // it.
                case 18:
                    doUpgradeFromV18(sqliteDatabase, connectionSource);
            }
        } catch (SQLException e) {
            // The first SQLException from a step ends the whole chain, so later steps are skipped
            // and the error is only logged, not rethrown.
            Log.e(TAG, "Could not upgrade the database", e);
        }
    }
    public boolean ifNotExists(SQLiteDatabase database,String tableName , String columnName) {

        Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                // The comparison ignores case because SQLite treats column names without regard to
                // case, so "Usage_Count" matches "usage_count".
                if (columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return false;
                }
            }
            // Reached after every column row has been checked with no match.
            return true;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds one column to a table unless it is already there, which is what makes the upgrade steps
     * safe to repeat. The dao is only a vehicle for executeRaw and need not match the table. When
     * defaultValue is null the column is nullable with no default; otherwise it is NOT NULL with
     * that default, because SQLite rejects adding a NOT NULL column without a default. Failures
     * are logged and swallowed, so the caller's next statement still runs.
     */
    private  void addColumn(SQLiteDatabase sqliteDatabase,Dao dao,String table, String  column, String  columnType, String defaultValue) {
        try {
            // Skips the ALTER entirely when the column exists, since SQLite has no ADD COLUMN IF
            // NOT EXISTS form and would fail on a duplicate.
            if (ifNotExists(sqliteDatabase, table, column)) {

                StringBuilder sql = new StringBuilder();
                sql.append("ALTER TABLE ").append(table).append(" ADD COLUMN ").append(column)
                        .append(" ").append(columnType);
                // The defaultValue text is inserted verbatim as SQL, so string defaults are passed
                // with their own quotes, as with "'personal'", while numbers and booleans are
                // passed bare, as with "0" or "-1".
                if (defaultValue != null) {
                    sql.append(" not null default ").append(defaultValue).append(";");
                }
                dao.executeRaw(sql.toString());
            }
        } catch (SQLException e) {
            // Only the table and column are logged, without the exception, and nothing is
            // rethrown, so a failed column does not stop the upgrade chain.
            Log.e(TAG, "error adding column: " + table + " - " + column);
        }
    }


    /**
     * Newest step, run by every upgrade path that starts at version 18 or lower. It adds a usage
     * counter to msg_template and a deletion flag to user_transaction, then indexes them.
     */
    private void doUpgradeFromV18(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) throws SQLException {
        // schema modifications
        Dao dao = getDao(User.class);
        addColumn(sqliteDatabase, dao,"msg_template","usage_count","int","0");
        addColumn(sqliteDatabase,dao,"user_transaction","marked_as_delete","boolean","0");
        // Runs after the addColumn calls because the index covers usage_count, which must exist
        // first. A failure here throws out to onUpgrade, unlike the addColumn failures just above
        // it.
        dao.executeRaw("CREATE INDEX IF NOT EXISTS mt_address_usage_weight_idx ON msg_template (address, usage_count, processing_weight)");
    }
    /**
     * Adds referral_campaign's message, limit and benefit columns, the campaign identifier on
     * user_referrer and an expiry-display flag on coupons. It relies on V15 having created those
     * tables, which the ascending order in onUpgrade guarantees.
     */
    private void doUpgradeFromV17(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) throws SQLException {
        // schema modifications
        Dao dao = getDao(User.class);
        addColumn(sqliteDatabase, dao,"referral_campaign","notification_header","varchar(64)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","notification_sub_text","varchar(255)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","max_referral_count","int","0");
        addColumn(sqliteDatabase, dao,"referral_campaign","referrer_benefit_amount","int","0");
        addColumn(sqliteDatabase, dao,"referral_campaign","referee_benefit_amount","int","0");
        addColumn(sqliteDatabase, dao,"referral_campaign","validity_message","varchar(255)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","share_message","varchar(1024)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","email_subject","varchar(255)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","email_message","varchar(1024)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","twitter_message","varchar(255)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","redeem_message","varchar(255)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","summary_message","varchar(255)",null);
        addColumn(sqliteDatabase,dao,"user_referrer","campaign_identifier","varchar(32)",null);
        addColumn(sqliteDatabase,dao,"coupons","hide_expiry_date","boolean","0");

    }
    /**
     * Adds the two notification image URL columns to referral_campaign, whose table is created in
     * V15, the step run just before this one.
     */
    private void doUpgradeFromV16(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) throws SQLException {
        // schema modifications
        Dao dao = getDao(User.class);
        addColumn(sqliteDatabase, dao,"referral_campaign","notification_image_url","varchar(255)",null);
        addColumn(sqliteDatabase, dao,"referral_campaign","notification_bg_image_url","varchar(255)",null);
    }
    /**
     * Mixes column additions on existing tables with creation of the wallet, property, coupon and
     * referral tables. The tables created here are the targets of the V16 and V17 column
     * additions.
     */
    private void doUpgradeFromV15(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) throws SQLException {
        // schema modifications
        Dao dao = getDao(User.class);
        addColumn(sqliteDatabase, dao,"user_account","mobile_verified","boolean","0");
        addColumn(sqliteDatabase, dao,"user_account","deleted","boolean","0");
        addColumn(sqliteDatabase, dao,"contact","send_loan_notification","boolean","0");
        addColumn(sqliteDatabase, dao,"split_group","group_profile_pic_present","boolean","0");
        addColumn(sqliteDatabase, dao,"split_group","last_reminder_date","long","0");
        addColumn(sqliteDatabase, dao,"split_group","pending_amount","double","0");
        addColumn(sqliteDatabase, dao,"split_group","dont_sync","boolean","0");
        addColumn(sqliteDatabase, dao,"split_group_member","dont_sync","boolean","0");
        addColumn(sqliteDatabase, dao,"split_transaction","dont_sync","boolean","0");
        addColumn(sqliteDatabase, dao,"split_transaction_data","dont_sync","boolean","0");
        addColumn(sqliteDatabase, dao,"split_transaction_data","attach_bill_path",  "varchar(255)", null);

        // createTableIfNotExists makes these calls harmless when the tables are already there, for
        // example when a step is repeated.
        TableUtils.createTableIfNotExists(connectionSource, WalletType.class);
        TableUtils.createTableIfNotExists(connectionSource, UserWallet.class);
        TableUtils.createTableIfNotExists(connectionSource, UserWalletTxn.class);
        TableUtils.createTableIfNotExists(connectionSource, AppProperty.class);
        TableUtils.createTableIfNotExists(connectionSource, Coupons.class);
        TableUtils.createTableIfNotExists(connectionSource, ReferralCampaign.class);
        TableUtils.createTableIfNotExists(connectionSource, UserReferrer.class);

        // A null default here means the new column is nullable, so existing user rows read as NULL
        // for it.
        addColumn(sqliteDatabase,dao,"user","crdr_txn","int",null);
        addColumn(sqliteDatabase,dao,"user","referred_by_code","varchar(20)",null);
        addColumn(sqliteDatabase,dao,"user","referral_code","varchar(20)",null);
        addColumn(sqliteDatabase,dao,"user","referral_enabled","boolean","0");
        addColumn(sqliteDatabase,dao,"user","referral_enabled_date","date",null);
        addColumn(sqliteDatabase,dao,"bank","cc_primary_sms_contact","varchar(40)",null);
        addColumn(sqliteDatabase,dao,"bank","cc_primary_sms_contact_short","varchar(20)",null);
        addColumn(sqliteDatabase,dao,"user_transaction","auto_linked_user_account","boolean","0");
        addColumn(sqliteDatabase,dao,"user","address_line","varchar(255)",null);
        addColumn(sqliteDatabase,dao,"user","city","varchar(50)",null);
        addColumn(sqliteDatabase,dao,"user","province","varchar(100)",null);
        addColumn(sqliteDatabase,dao,"user","country","varchar(100)",null);
        addColumn(sqliteDatabase,dao,"user","postal_code","varchar(15)",null);
        TableUtils.createTableIfNotExists(connectionSource, AutoLinkBank.class);
    }

    /**
     * Single column addition, run for any starting version of 14 or lower.
     */
    private void doUpgradeFromV14(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) throws SQLException {
        Dao dao = getDao(User.class);
        addColumn(sqliteDatabase, dao,"split_transaction_data","deleted_by",  "varchar(13)", null);
    }

    /**
     * Adds the verification fields to user; the two with defaults are NOT NULL, and the code
     * column is nullable.
     */
    private void doUpgradeFromV13(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource)  throws SQLException {
        // schema modifications
        Dao dao = getDao(User.class);
        addColumn(sqliteDatabase, dao,"user","verification_code",  "varchar(6)", null);
        addColumn(sqliteDatabase, dao,"user","verification_pending",  "boolean", "0");
        addColumn(sqliteDatabase, dao,"user","verification_code_time",  "long", "0");
    }

    /**
     * The largest step, run for every database older than 13. It widens msg_template,
     * user_account, user_transaction, bank, category and others, and creates the bank, billing,
     * contact and split tables with their raw-SQL indexes and full-text tables. Its table
     * creations must run before the later steps that add columns to those tables.
     */
    private void doUpgradeFromV12(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) throws SQLException {
        // schema modifications
        Dao dao = getDao(User.class);
        addColumn(sqliteDatabase, dao,"user_transaction","realtime",  "boolean", "0");
        addColumn(sqliteDatabase, dao,"user_transaction","original_address",  "varchar(16)", null);
        TableUtils.createTableIfNotExists(connectionSource, Bank.class);

        addColumn(sqliteDatabase, dao, "msg_template", "splittable", "boolean", "0");
        addColumn(sqliteDatabase, dao, "msg_template", "split_pattern", "varchar(255)", null);
        addColumn(sqliteDatabase, dao, "msg_template", "deprecated", "boolean", "0");
        addColumn(sqliteDatabase, dao, "msg_template", "popularity_weight", "int", "0");
        addColumn(sqliteDatabase, dao, "msg_template", "amount_negative", "boolean", "0");
        // A default of -1 fills every existing row with -1 for this column, and pos_split_balance
        // below gets the same treatment.
        addColumn(sqliteDatabase, dao, "msg_template", "pos_split_account_id", "int", "-1");
        addColumn(sqliteDatabase, dao, "msg_template", "pos_split_balance", "int", "-1");
        addColumn(sqliteDatabase, dao, "msg_template", "balance_negative", "boolean", "0");
        addColumn(sqliteDatabase, dao, "msg_template", "min_app_version", "int", "0");
        addColumn(sqliteDatabase, dao, "user_account", "full_account_id", "varchar(32)", null);
        addColumn(sqliteDatabase, dao, "user_account", "nickname", "varchar(32)", null);
        addColumn(sqliteDatabase, dao, "user_account", "bank_id", "varchar(32)", null);
        addColumn(sqliteDatabase, dao, "user_account", "current_available", "double", "0");
        addColumn(sqliteDatabase, dao, "user_account", "current_total_limit", "double", "0");
        addColumn(sqliteDatabase, dao, "user_account", "dependent", "boolean", "0");
        addColumn(sqliteDatabase, dao, "user_account", "hide", "boolean", "0");
        addColumn(sqliteDatabase, dao, "user_account", "date_balance_check_sent", "date", null);
        addColumn(sqliteDatabase, dao, "user_account", "balance_check_count", "int", "0");
        addColumn(sqliteDatabase, dao, "user_account", "consecutive_bcf_count", "int", "0");
        addColumn(sqliteDatabase, dao, "user_alert", "debit_txn_list", "varchar(64)", null);
        addColumn(sqliteDatabase, dao, "user_transaction", "bill_payment_id", "int", "-1");

        TableUtils.createTableIfNotExists(connectionSource, BankSmsTemplate.class);
        addColumn(sqliteDatabase, dao, "msg_template", "date_reprocess_set", "date", null);
        addColumn(sqliteDatabase, dao, "msg_template", "date_last_reprocessed", "date", null);
        addColumn(sqliteDatabase, dao, "user_transaction", "user_created", "boolean", "0");

        TableUtils.createTableIfNotExists(connectionSource, MerchantCategory.class);
        addColumn(sqliteDatabase, dao, "msg_template", "alt_date_format", "varchar(255)", null);

        addColumn(sqliteDatabase, dao, "user_account", "last_reported_balance", "double", "0");
        addColumn(sqliteDatabase, dao, "user_account", "date_last_reported", "date", null);

        TableUtils.createTableIfNotExists(connectionSource, UserNotification.class);
        TableUtils.createTableIfNotExists(connectionSource, UserCard.class);
        TableUtils.createTableIfNotExists(connectionSource, PkgInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, CloudFile.class);

        addColumn(sqliteDatabase, dao, "user_account", "user_created", "boolean", "0");
        addColumn(sqliteDatabase, dao, "user_account", "hide_account_txns", "boolean", "0");

        // The quoted default makes every pre-existing account and transaction row carry the label
        // personal once the column is added.
        addColumn(sqliteDatabase, dao, "user_account", "system_label", "varchar(32)", "'personal'");
        addColumn(sqliteDatabase, dao, "user_transaction", "system_label", "varchar(32)", "'personal'");

        addColumn(sqliteDatabase, dao, "bank", "bank_code", "varchar(20)", null);
        addColumn(sqliteDatabase, dao, "category", "user_order_priority_weight", "int", "0");
        addColumn(sqliteDatabase, dao, "category", "bucket_name", "varchar(255)", "'default'");
        addColumn(sqliteDatabase, dao, "user_transaction", "user_label", "varchar(255)", "''");

        addColumn(sqliteDatabase, dao,"user_transaction", "reimbursable", "boolean", "0");
        addColumn(sqliteDatabase, dao,"user_transaction", "payable", "boolean", "0");
        addColumn(sqliteDatabase, dao,"category", "text_image", "boolean", "0");


        TableUtils.createTableIfNotExists(connectionSource, UserBill.class);
        TableUtils.createTableIfNotExists(connectionSource, UserBiller.class);
        TableUtils.createTableIfNotExists(connectionSource, BillerType.class);
        TableUtils.createTableIfNotExists(connectionSource, PaymentTemplate.class);
        TableUtils.createTableIfNotExists(connectionSource, BillPaymentTransactionLog.class);

        addColumn(sqliteDatabase,dao,"biller","billTypeIds","varchar(255)","''");
        // Raw CREATE INDEX with IF NOT EXISTS keeps the step repeatable. It is not wrapped like
        // addColumn, so a failure here propagates to onUpgrade and skips the rest of the chain.
        dao.executeRaw("CREATE INDEX IF NOT EXISTS ut_date_modified_idx ON user_transaction (date_modified)");
        addColumn(sqliteDatabase,dao,"bank","balance_enquiry_number","varchar(255)",null);
        // One of the few defaults of 1, so billers that existed before this step start with
        // auto_gen_bill switched on.
        addColumn(sqliteDatabase,dao,"user_biller","auto_gen_bill","boolean","1");
        addColumn(sqliteDatabase,dao,"user_card","card_mode","int","0");
        addColumn(sqliteDatabase,dao,"user_bill","hide_notification","boolean","0");
        addColumn(sqliteDatabase,dao,"user_account","account_inactive","boolean","0");
        addColumn(sqliteDatabase,dao,"user_account","user_delinked_dc","boolean","0");
        addColumn(sqliteDatabase,dao,"bank","deprecated","boolean","0");
        addColumn(sqliteDatabase,dao,"bank","min_version_number","int","40");
        addColumn(sqliteDatabase,dao,"bank","cc_bal_enquiry_number","varchar(15)",null);

        // An FTS3 virtual table that ORMLite does not manage, so it is created, and later dropped,
        // only through raw SQL.
        dao.executeRaw("CREATE VIRTUAL TABLE IF NOT EXISTS txn_search USING fts3(txn_details, txn_date long not null default 0)");

        // create tables and FTS entries for the new data structures
        TableUtils.createTableIfNotExists(connectionSource, Contact.class);
        TableUtils.createTableIfNotExists(connectionSource, Email.class);
        TableUtils.createTableIfNotExists(connectionSource, Phone.class);
        TableUtils.createTableIfNotExists(connectionSource, ContactPhone.class);
        TableUtils.createTableIfNotExists(connectionSource, ContactEmail.class);

        TableUtils.createTableIfNotExists(connectionSource, SplitGroup.class);
        TableUtils.createTableIfNotExists(connectionSource, SplitGroupMember.class);
        TableUtils.createTableIfNotExists(connectionSource, SplitTransaction.class);
        TableUtils.createTableIfNotExists(connectionSource, SplitTransactionData.class);
        TableUtils.createTableIfNotExists(connectionSource, SettlementData.class);
        TableUtils.createTableIfNotExists(connectionSource, SettlementTransaction.class);

        // a phone number appears at most once per split group
        dao.executeRaw("CREATE UNIQUE INDEX IF NOT EXISTS sgm_sgi_pn_uk ON split_group_member (split_group_id, phone_number)");

        addColumn(sqliteDatabase, dao,"user_bill","snapshot_path",  "varchar(256)", null);
        addColumn(sqliteDatabase, dao,"user_transaction","attach_bill_path",  "varchar(256)", null);
        addColumn(sqliteDatabase, dao,"user_transaction","split_transaction_data_id",  "varchar(256)", null);
        addColumn(sqliteDatabase, dao,"user_transaction","reimbursed",  "boolean", "0");
        addColumn(sqliteDatabase, dao,"user","mobile_verified",  "boolean", "0");

        // full-text search over contacts, with a deleted flag
        dao.executeRaw("CREATE VIRTUAL TABLE IF NOT EXISTS contact_search USING fts3" +
                "(phone_number, name, aliases, profile_pic_uri, profile_pic_uri_alternates, email_ids,split_group_id, deleted default '0')");
    }

    /**
     * Drops every table that createTables makes, including the two FTS tables, and is used
     * together with it by recreateDatabase. The true argument tells ORMLite to ignore errors, such
     * as a table that is already gone.
     */
    protected void dropTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.dropTable(connectionSource, UserTransaction.class, true);
        TableUtils.dropTable(connectionSource, Merchant.class, true);
        TableUtils.dropTable(connectionSource, MerchantIdentifier.class, true);
        TableUtils.dropTable(connectionSource, MsgTemplate.class, true);
        TableUtils.dropTable(connectionSource, UserAccount.class, true);
        TableUtils.dropTable(connectionSource, UserLocation.class, true);
        TableUtils.dropTable(connectionSource, Category.class, true);
        TableUtils.dropTable(connectionSource, UserRecurringExpense.class, true);
        TableUtils.dropTable(connectionSource, UserAlert.class, true);
        TableUtils.dropTable(connectionSource, Biller.class, true);
        TableUtils.dropTable(connectionSource, User.class, true);
        TableUtils.dropTable(connectionSource, UserFeedback.class, true);
        TableUtils.dropTable(connectionSource, Bank.class, true);
        TableUtils.dropTable(connectionSource, BankSmsTemplate.class, true);
        TableUtils.dropTable(connectionSource, MerchantCategory.class, true);
        TableUtils.dropTable(connectionSource, UserNotification.class, true);
        TableUtils.dropTable(connectionSource, UserCard.class, true);
        TableUtils.dropTable(connectionSource, PkgInfo.class, true);
        TableUtils.dropTable(connectionSource, CloudFile.class, true);
        TableUtils.dropTable(connectionSource, UserBill.class, true);
        TableUtils.dropTable(connectionSource, UserBiller.class, true);
        TableUtils.dropTable(connectionSource, BillerType.class, true);
        TableUtils.dropTable(connectionSource, PaymentTemplate.class, true);
        TableUtils.dropTable(connectionSource, BillPaymentTransactionLog.class, true);


        Dao dao = getDao(UserTransaction.class);
        // Unlike the ORMLite drops, this raw DROP has no IF EXISTS, so a missing txn_search throws
        // and ends the method before the later drops run.
        dao.executeRaw("DROP TABLE txn_search");

        TableUtils.dropTable(connectionSource, Contact.class, true);
        TableUtils.dropTable(connectionSource, Email.class, true);
        TableUtils.dropTable(connectionSource, Phone.class, true);
        TableUtils.dropTable(connectionSource, ContactPhone.class, true);
        TableUtils.dropTable(connectionSource, ContactEmail.class, true);
        TableUtils.dropTable(connectionSource, SplitGroup.class, true);
        TableUtils.dropTable(connectionSource, SplitGroupMember.class, true);
        TableUtils.dropTable(connectionSource, SplitTransaction.class, true);
        TableUtils.dropTable(connectionSource, SplitTransactionData.class, true);
        TableUtils.dropTable(connectionSource, SettlementData.class, true);
        TableUtils.dropTable(connectionSource, SettlementTransaction.class, true);
        TableUtils.dropTable(connectionSource, AutoLinkBank.class, true);

        // Raw drop of the contacts FTS table, with the same exception behaviour as the txn_search
        // drop above.
        dao.executeRaw("DROP TABLE contact_search");

        TableUtils.dropTable(connectionSource, WalletType.class, true);
        TableUtils.dropTable(connectionSource, UserWallet.class, true);
        TableUtils.dropTable(connectionSource, UserWalletTxn.class, true);
        TableUtils.dropTable(connectionSource, AppProperty.class, true);
        TableUtils.dropTable(connectionSource, Coupons.class, true);
        TableUtils.dropTable(connectionSource, ReferralCampaign.class, true);
        TableUtils.dropTable(connectionSource, UserReferrer.class, true);
    }

    /**
     * Builds the full current schema in one pass, so it must stay in step with the result of
     * running every doUpgradeFromVnn. Plain createTable throws on an existing table, so it is only
     * reached on a fresh database or right after dropTables.
     */
    protected void createTables(ConnectionSource connectionSource) throws SQLException {
        // An exception on any table stops the sequence, leaving only the tables created before it.
        TableUtils.createTable(connectionSource, UserTransaction.class);
        TableUtils.createTable(connectionSource, Merchant.class);
        TableUtils.createTable(connectionSource, MerchantIdentifier.class);
        TableUtils.createTable(connectionSource, MsgTemplate.class);
        TableUtils.createTable(connectionSource, UserAccount.class);
        TableUtils.createTable(connectionSource, UserLocation.class);
        TableUtils.createTable(connectionSource, Category.class);
        TableUtils.createTable(connectionSource, UserRecurringExpense.class);
        TableUtils.createTable(connectionSource, UserAlert.class);
        TableUtils.createTable(connectionSource, Biller.class);
        TableUtils.createTable(connectionSource, User.class);
        TableUtils.createTable(connectionSource, UserFeedback.class);
        TableUtils.createTable(connectionSource, Bank.class);
        TableUtils.createTable(connectionSource, BankSmsTemplate.class);
        TableUtils.createTable(connectionSource, MerchantCategory.class);
        TableUtils.createTable(connectionSource, UserNotification.class);
        TableUtils.createTable(connectionSource, UserCard.class);
        TableUtils.createTable(connectionSource, PkgInfo.class);
        TableUtils.createTable(connectionSource, CloudFile.class);
        TableUtils.createTable(connectionSource, UserBill.class);
        TableUtils.createTable(connectionSource, UserBiller.class);
        TableUtils.createTable(connectionSource, BillerType.class);
        TableUtils.createTable(connectionSource, PaymentTemplate.class);
        TableUtils.createTable(connectionSource, BillPaymentTransactionLog.class);

        Dao dao = getDao(User.class);
        // Created with the same column definition as in doUpgradeFromV12, so new and upgraded
        // installs share the same txn_search layout.
        dao.executeRaw("CREATE VIRTUAL TABLE txn_search USING fts3(txn_details, txn_date long not null default 0)");

        // create tables and FTS entries for the new data structures
        TableUtils.createTable(connectionSource, Contact.class);
        TableUtils.createTable(connectionSource, Email.class);
        TableUtils.createTable(connectionSource, Phone.class);
        TableUtils.createTable(connectionSource, ContactPhone.class);
        TableUtils.createTable(connectionSource, ContactEmail.class);
        TableUtils.createTable(connectionSource, SplitGroup.class);
        TableUtils.createTable(connectionSource, SplitGroupMember.class);
        TableUtils.createTable(connectionSource, SplitTransaction.class);
        TableUtils.createTable(connectionSource, SplitTransactionData.class);
        TableUtils.createTable(connectionSource, SettlementData.class);
        TableUtils.createTable(connectionSource, SettlementTransaction.class);
        TableUtils.createTable(connectionSource, AutoLinkBank.class);

        // full-text search over contacts, with a deleted flag
        dao.executeRaw("CREATE VIRTUAL TABLE contact_search USING fts3(phone_number, name, aliases, profile_pic_uri, profile_pic_uri_alternates, email_ids,split_group_id, deleted default '0')");

        // Created last, matching the point at which these tables appear in the upgrade chain, in
        // doUpgradeFromV15.
        TableUtils.createTable(connectionSource, WalletType.class);
        TableUtils.createTable(connectionSource, UserWallet.class);
        TableUtils.createTable(connectionSource, UserWalletTxn.class);
        TableUtils.createTable(connectionSource, AppProperty.class);
        TableUtils.createTable(connectionSource, Coupons.class);
        TableUtils.createTable(connectionSource, ReferralCampaign.class);
        TableUtils.createTable(connectionSource, UserReferrer.class);
    }

    /**
     * Deletes all rows from each ORMLite-mapped class listed, keeping the tables and their
     * columns. The raw-SQL FTS tables are not among the listed classes. The first SQLException
     * stops the sequence and is only logged, so tables before it are empty and those after it keep
     * their rows.
     */
    public void clearDatabase() {
        try {
            TableUtils.clearTable(connectionSource, UserTransaction.class);
            TableUtils.clearTable(connectionSource, Merchant.class);
            TableUtils.clearTable(connectionSource, MerchantIdentifier.class);
            TableUtils.clearTable(connectionSource, MsgTemplate.class);
            TableUtils.clearTable(connectionSource, UserAccount.class);
            TableUtils.clearTable(connectionSource, UserLocation.class);
            TableUtils.clearTable(connectionSource, Category.class);
            TableUtils.clearTable(connectionSource, UserRecurringExpense.class);
            TableUtils.clearTable(connectionSource, UserAlert.class);
            TableUtils.clearTable(connectionSource, Biller.class);
            TableUtils.clearTable(connectionSource, User.class);
            TableUtils.clearTable(connectionSource, UserFeedback.class);
            TableUtils.clearTable(connectionSource, Bank.class);
            TableUtils.clearTable(connectionSource, BankSmsTemplate.class);
            TableUtils.clearTable(connectionSource, MerchantCategory.class);
            TableUtils.clearTable(connectionSource, UserNotification.class);
            TableUtils.clearTable(connectionSource, UserCard.class);
            TableUtils.clearTable(connectionSource, PkgInfo.class);
            TableUtils.clearTable(connectionSource, CloudFile.class);
            TableUtils.clearTable(connectionSource, UserBill.class);
            TableUtils.clearTable(connectionSource, UserBiller.class);
            TableUtils.clearTable(connectionSource, BillerType.class);
            TableUtils.clearTable(connectionSource, PaymentTemplate.class);
            TableUtils.clearTable(connectionSource, BillPaymentTransactionLog.class);
            TableUtils.clearTable(connectionSource, Contact.class);
            TableUtils.clearTable(connectionSource, Phone.class);
            TableUtils.clearTable(connectionSource, Email.class);
            TableUtils.clearTable(connectionSource, ContactPhone.class);
            TableUtils.clearTable(connectionSource, ContactEmail.class);
            TableUtils.clearTable(connectionSource, SplitGroup.class);
            TableUtils.clearTable(connectionSource, SplitGroupMember.class);
            TableUtils.clearTable(connectionSource, SplitTransaction.class);
            TableUtils.clearTable(connectionSource, SplitTransactionData.class);
            TableUtils.clearTable(connectionSource, SettlementData.class);
            TableUtils.clearTable(connectionSource, SettlementTransaction.class);
            TableUtils.clearTable(connectionSource, WalletType.class);
            TableUtils.clearTable(connectionSource, UserWallet.class);
            TableUtils.clearTable(connectionSource, UserWalletTxn.class);
            TableUtils.clearTable(connectionSource, AppProperty.class);
            TableUtils.clearTable(connectionSource, Coupons.class);
            TableUtils.clearTable(connectionSource, ReferralCampaign.class);
            TableUtils.clearTable(connectionSource, UserReferrer.class);
            TableUtils.clearTable(connectionSource, AutoLinkBank.class);
        } catch (SQLException e) {
            Log.e(TAG, "Could not clear the database", e);
        }
    }

    /**
     * Writes each table name with its column list to the log at error level, for example "user
     * [id, name, …]".
     */
    public void dumpTables() {
        HashMap<String, String[]> tables = getDbTableDetails();
        for (String tableName : tables.keySet()) {
            Log.e(TAG, tableName + " " + Arrays.toString(tables.get(tableName)));
        }
    }

    /**
     * Maps every table name to its column names, read from the live database rather than from the
     * model classes. The result is a CaseInsensitiveMap declared as a HashMap.
     */
    public HashMap<String, String[]> getDbTableDetails() {
        HashMap<String, String[]> tables = new CaseInsensitiveMap<>();
        // sqlite_master rows of type table also include FTS virtual tables with their shadow
        // tables and internal tables such as android_metadata, so all of them appear in the map.
        Cursor allTables = getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        allTables.moveToFirst();
        while (!allTables.isAfterLast()) {
            tables.put(allTables.getString(0), null);
            allTables.moveToNext();
        }
        allTables.close();
        for (String tableName : tables.keySet()) {
            // WHERE 0 matches no rows, yet the cursor still reports the column names, so the
            // schema is read without loading any data.
            Cursor table = getReadableDatabase().rawQuery("SELECT * FROM " + tableName + " WHERE 0", null);
            tables.put(tableName, table.getColumnNames());
            table.close();
        }
        return tables;
    }

    /**
     * Wipes all data and rebuilds the schema at the current version. A failure in dropTables skips
     * createTables entirely, because both calls share one try block.
     */
    public void recreateDatabase() {
        try {
            // Dropping must come first, since createTables uses plain createTable, which fails on
            // any table that still exists.
            dropTables(connectionSource);
            createTables(connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Could not recreate the database", e);
        }
    }

    /**
     * Runs any SQL text on the writable database and returns two cursors. Index 0 holds the result
     * cursor, positioned on its first row, only when the query returned at least one row;
     * otherwise it is null. Index 1 holds a one-column message cursor with the status text. The
     * caller takes ownership of the index-0 cursor and must close it.
     */
    public ArrayList<Cursor> getData(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] columns = new String[]{"mesage"};
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        // Both slots are filled with null first so that set(0, …) and set(1, …) can replace them
        // by position.
        alc.add(null);
        alc.add(null);


        Cursor c = null;
        try {
            // The query text is run as given, with no bind arguments, so it may also be a
            // statement that changes data.
            c = db.rawQuery(sql, null);

            String result = "Success";
            // The success row is added before getCount runs the query, so if getCount throws, the
            // message cursor ends up with two rows: Success followed by the error text.
            Cursor2.addRow(new Object[]{result});

            alc.set(1, Cursor2);
            // getCount forces execution. A SELECT with three rows puts the cursor in slot 0, while
            // an empty result leaves slot 0 null and closes the cursor at once.
            if (c != null && c.getCount() > 0) {
                alc.set(0, c);
                c.moveToFirst();
            } else if (c != null) {
                c.close();
            }
        } catch (Exception sqlEx) {
            // A cursor already handed out in slot 0 is left open for the caller; any other cursor
            // is closed here so it does not leak.
            if (c != null && alc.get(0) != c) {
                c.close();
            }
            Log.d("printing exception", "" + sqlEx.getMessage());
            // Concatenating with an empty string turns a null message into the text "null", so the
            // row is never a null value.
            Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
            alc.set(1, Cursor2);
        }

        return alc;
    }
}
