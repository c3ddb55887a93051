/*
 * Runs a one-off data migration in five independent steps against the local database. It rewrites
 * boolean columns stored as the text 'false'/'true' into 0/1, resets the daily alarms, repairs
 * corrupted refund transactions, reloads payment templates from a stored JSON file, and
 * reprocesses messages for a fixed set of message templates. Each step sits in its own try block,
 * so a failure is logged or ignored and the next step still runs. The connection and the
 * transaction DAO are created once up front and shared by the steps; if either fails, the outer
 * catch logs it and no step runs.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.receivers.DailyAlarmBroadcastReceiver;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.CryptoUtil;

import java.util.Arrays;
import java.util.List;

public class PatcherV68 extends BasePatcher {

    public static final String TAG = "PatcherV68";

    @Override
    public void apply() {
        UserTransactionDao userTransactionDao;
        try {
            // Stored in the inherited connectionSource field, which the later steps reuse for
            // their DAOs and table operations.
            connectionSource = getConnection();
            // This DAO runs the raw SQL, the refund repair and the message reprocessing, so it
            // must be obtained before any step starts.
            userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
            try {
                // boolean columns stored as 'false'/'true' text are rewritten as 0/1
                String[] statements = new String[]{
                        "update bank set deprecated = 0 where deprecated = 'false'",
                        "update bank set deprecated = 1 where deprecated = 'true'",

                        "update category set text_image = 0 where text_image = 'false'",
                        "update category set text_image = 1 where text_image = 'true'",

                        "update contact set send_loan_notification = 0 where send_loan_notification = 'false'",
                        "update contact set send_loan_notification = 1 where send_loan_notification = 'true'",

                        "update coupons set hide_expiry_date = 0 where hide_expiry_date = 'false'",
                        "update coupons set hide_expiry_date = 1 where hide_expiry_date = 'true'",

                        "update msg_template set amount_negative = 0 where amount_negative = 'false'",
                        "update msg_template set amount_negative = 1 where amount_negative = 'true'",

                        "update msg_template set balance_negative = 0 where balance_negative = 'false'",
                        "update msg_template set balance_negative = 1 where balance_negative = 'true'",

                        "update msg_template set deprecated = 0 where deprecated = 'false'",
                        "update msg_template set deprecated = 1 where deprecated = 'true'",

                        "update msg_template set splittable = 0 where splittable = 'false'",
                        "update msg_template set splittable = 1 where splittable = 'true'",

                        "update split_group set dont_sync = 0 where dont_sync = 'false'",
                        "update split_group set dont_sync = 1 where dont_sync = 'true'",

                        "update split_group set group_profile_pic_present = 0 where group_profile_pic_present = 'false'",
                        "update split_group set group_profile_pic_present = 1 where group_profile_pic_present = 'true'",

                        "update split_group_member set dont_sync = 0 where dont_sync = 'false'",
                        "update split_group_member set dont_sync = 1 where dont_sync = 'true'",

                        "update split_transaction set dont_sync = 0 where dont_sync = 'false'",
                        "update split_transaction set dont_sync = 1 where dont_sync = 'true'",

                        "update split_transaction_data set dont_sync = 0 where dont_sync = 'false'",
                        "update split_transaction_data set dont_sync = 1 where dont_sync = 'true'",

                        "update user set mobile_verified = 0 where mobile_verified = 'false'",
                        "update user set mobile_verified = 1 where mobile_verified = 'true'",

                        "update user set referral_enabled = 0 where referral_enabled = 'false'",
                        "update user set referral_enabled = 1 where referral_enabled = 'true'",

                        "update user set verification_pending = 0 where verification_pending = 'false'",
                        "update user set verification_pending = 1 where verification_pending = 'true'",

                        "update user_account set account_inactive = 0 where account_inactive = 'false'",
                        "update user_account set account_inactive = 1 where account_inactive = 'true'",

                        "update user_account set deleted = 0 where deleted = 'false'",
                        "update user_account set deleted = 1 where deleted = 'true'",


                        "update user_account set dependent = 0 where dependent = 'false'",
                        "update user_account set dependent = 1 where dependent = 'true'",

                        "update user_account set hide = 0 where hide = 'false'",
                        "update user_account set hide = 1 where hide = 'true'",

                        "update user_account set hide_account_txns = 0 where hide_account_txns = 'false'",
                        "update user_account set hide_account_txns = 1 where hide_account_txns = 'true'",

                        "update user_account set mobile_verified = 0 where mobile_verified = 'false'",
                        "update user_account set mobile_verified = 1 where mobile_verified = 'true'",

                        "update user_account set user_created = 0 where user_created = 'false'",
                        "update user_account set user_created = 1 where user_created = 'true'",

                        "update user_account set user_delinked_dc = 0 where user_delinked_dc = 'false'",
                        "update user_account set user_delinked_dc = 1 where user_delinked_dc = 'true'",

                        "update user_bill set hide_notification = 0 where hide_notification = 'false'",
                        "update user_bill set hide_notification = 1 where hide_notification = 'true'",

                        "update user_biller set auto_gen_bill = 0 where auto_gen_bill = 'false'",
                        "update user_biller set auto_gen_bill = 1 where auto_gen_bill = 'true'",

                        "update user_transaction set auto_linked_user_account = 0 where auto_linked_user_account = 'false'",
                        "update user_transaction set auto_linked_user_account = 1 where auto_linked_user_account = 'true'",

                        "update user_transaction set payable = 0 where payable = 'false'",
                        "update user_transaction set payable = 1 where payable = 'true'",

                        "update user_transaction set realtime = 0 where realtime = 'false'",
                        "update user_transaction set realtime = 1 where realtime = 'true'",

                        "update user_transaction set reimbursable = 0 where reimbursable = 'false'",
                        "update user_transaction set reimbursable = 1 where reimbursable = 'true'",

                        "update user_transaction set reimbursed = 0 where reimbursed = 'false'",
                        "update user_transaction set reimbursed = 1 where reimbursed = 'true'",

                        "update user_transaction set user_created = 0 where user_created = 'false'",
                        "update user_transaction set user_created = 1 where user_created = 'true'"
                };
                // Statements run in array order, one at a time. Each WHERE matches only its own
                // text value, so rows already holding 0 or 1 are untouched and rerunning the list
                // changes nothing further. For example, a user_account row with deleted = 'true'
                // is skipped by the first deleted statement and set to 1 by the second.
                for (String statement : statements) {
                    try {
                        // Run with no bind arguments, since every statement is a fixed literal.
                        userTransactionDao.executeRawNoArgs(statement);
                    } catch (Exception e) {
                        // Only the statement text is logged, not the exception, and the loop moves
                        // on to the next statement, so one failing table or column costs a log
                        // line rather than the remaining conversions.
                        Log.e(TAG, "Failed to run sql statement: " + statement);
                    }
                }
            } catch (Exception e) {
                //ignored
            }
            try {
                // Uses the inherited context; a failure here is swallowed without logging so the
                // refund repair still runs.
                DailyAlarmBroadcastReceiver.resetAlarms(context);
            } catch (Exception e) {
                //ignored
            }
            try {
                // The returned count is logged at error level, like the failures around it.
                int count = userTransactionDao.fixCorruptedRefundTransactions();
                Log.e(TAG, "Fixed Refund transactions count: " + count);
            } catch (Exception e) {
                Log.e(TAG, "error updating the corrupted refund transactions.", e);
            }
            try {
                // The table is emptied before the file is read, so afterwards it holds only the
                // templates from the file; if loading throws or yields null, the table stays
                // empty.
                TableUtils.clearTable(connectionSource, PaymentTemplate.class);
                PaymentTemplate[] templates = CryptoUtil.loadObject(getStorage(), "payment_templates.json", PaymentTemplate[].class);
                // A null result imports nothing, and so does an empty array.
                if (templates != null) {
                    PaymentTemplateDao dao = DaoFactory.getPaymentTemplateDao(connectionSource);
                    for (PaymentTemplate paymentTemplate : templates) {
                        // createOrUpdate inserts a new row or updates the one with the same id, so
                        // two templates in the file sharing an id end as one row holding the later
                        // one's values.
                        dao.createOrUpdate(paymentTemplate);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing payment templates Json", e);
            }

            try {
                // messages of these templates are processed again
                String[] ids = new String[]{"2c9f800348948faf01489c5c71b91197", "2c9f800348948faf01489c647d20141b", "2c9f8ce549cce7f70149d088756d3902",
                        "2c9f8ce549f189f10149f4ab3c82391a", "2c9f8ce549f189f10149f54c913669e1", "2c9f8ce54b9c0ad9014ba1a1c3981e23",
                        "2c9f8ce54d2330b9014d235989235a99", "2c9f8ce54d89cae7014d8e7f9c830d99", "2c9f8ce54d89cae7014d8e8184eb1378",
                        "2c9f8ce54e1b55e8014e1f0ef50c0edd", "2c9f8ce54e242d60014e244f93662886", "2c9f8d415146f29c0151567d76a000d1",
                        "2c9f8e9f47c8beb60147c954b2170753"};
                // queryForIdIn returns only templates that exist locally, so ids unknown to this
                // database are dropped and the list may be shorter than the thirteen ids given.
                List<MsgTemplate> msgTemplates = DaoFactory.getMsgTemplateDao(connectionSource).queryForIdIn(Arrays.asList(ids));
                // With none of the templates present, reprocessing is skipped entirely.
                if (msgTemplates.size() > 0) {
                    UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
                    // Hands the found templates, the current user and both DAOs to SyncUtils for
                    // the reprocessing; this step runs last, after the refund repair and the
                    // template reload.
                    SyncUtils.reprocessMsgs(context, connectionSource, getUser(), userTransactionDao, userAccountDao, msgTemplates);
                }
            } catch (Exception e) {
                Log.e(TAG, "error reimporting msg templates", e);
            }
        } catch (Exception e) {
            // Reached only when getting the connection or the transaction DAO throws, since each
            // later step catches its own exceptions.
            Log.e(TAG, "error running the PatcherV68", e);
        }
    }
}
