/*
 * Rebuilds the last month of transactions from the device SMS provider. readTxns walks inbox
 * messages from newest to oldest and builds a UserTransaction with a composed message id for each;
 * it also stores the newest message's id and time in preferences. onHandleIntent matches each
 * message against templates, drops ignored ones and updates template counts. saveUserData then
 * stores the remaining messages and the processor's accounts in one DAO batch, skipping
 * duplicates. The size of the final list is logged as a "Reprocess SMS" event.
 */
package com.branevex.services;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsTransactionProcessor;
import com.branevex.SmsUris;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class ReprocessIntentService extends BaseIntentService {

    public static final String TAG = "ReprocessIntentService";

    public ReprocessIntentService() {
        super(TAG);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ConnectionSource connection = getConnection();
            User user = getUser();
            List<UserTransaction> txnList = readTxns(user);
            UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection);
            UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connection);
            SmsTransactionProcessor smsTransactionProcessor = new SmsTransactionProcessor(this, user);
            smsTransactionProcessor.initWithConnection(connection);
            // A message whose matching throws stays in the list, so it is still saved without a
            // template.
            Iterator<UserTransaction> itx = txnList.iterator();
            while (itx.hasNext()) {
                UserTransaction t = itx.next();
                try {
                    smsTransactionProcessor.applyMatchingTemplate(t);
                    if (t.isIgnoreMsg()) {
                        itx.remove();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error processing txn: " + t.getMsg());
                }
            }
            Utils.updateMsgTemplateCount(TAG, connection, smsTransactionProcessor.getUsedTemplates());
            saveUserData(userTransactionDao, txnList, userAccountDao, smsTransactionProcessor.getAccounts());
            Bundle params = new Bundle();
            // saveUserData removes duplicates from this same list, so the logged size counts only
            // the rows newly created.
            params.putLong("missing-txns", txnList.size());
            Utils.logEvent(ReprocessIntentService.this, "Reprocess SMS", params);
        } catch (Exception e) {
            // Any failure, SQLException included, is only logged; no broadcast or event is sent.
            Log.e(TAG, "error reprocessing SMS", e);
        } finally {
            onHandledIntent(intent);
        }
    }

    /**
     * Writes inside callBatchTasks, so the transaction inserts and account writes run as one
     * batch. The txns list is changed in place: duplicates are removed, and on return it holds
     * only the rows that were created. A message counts as a duplicate in three cases, checked in
     * this order: its id was already created in this call, its id is already stored, or
     * findDuplicate finds a stored match. In that last case the stored row gets realtime set to
     * false and is updated.
     */
    public void saveUserData(final UserTransactionDao userTransactionDao, final List<UserTransaction> txns, final UserAccountDao userAccountDao, final List<UserAccount> userAccounts) throws SQLException {
        Log.e(TAG, "starting transaction inserts");
        userTransactionDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                if (txns != null) {
                    // Ids created during this call, so a repeated id within the list is caught
                    // without a query.
                    Set<String> msgIds = new TreeSet<String>();
                    Iterator<UserTransaction> itx = txns.iterator();
                    while (itx.hasNext()) {
                        boolean duplicate;
                        UserTransaction txn = itx.next();
                        if (msgIds.contains(txn.getMsgId())) {
                            itx.remove();
                            duplicate = true;
                        } else if (userTransactionDao.getByMsgId(txn.getMsgId()) != null) {
                            itx.remove();
                            duplicate = true;
                        } else {
                            UserTransaction ex = userTransactionDao.findDuplicate(txn);
                            if (ex != null) {
                                itx.remove();
                                ex.setRealtime(false);
                                userTransactionDao.update(ex);
                                duplicate = true;
                            } else {
                                duplicate = false;
                            }
                        }
                        if (!duplicate) {
                            userTransactionDao.create(txn);
                            msgIds.add(txn.getMsgId());
                        }
                    }
                }
                // A null list of transactions or accounts is simply skipped.
                if (userAccounts != null) {
                    for (UserAccount a : userAccounts) {
                        userAccountDao.createOrUpdate(a);
                    }
                }
                return null;
            }
        });
        Log.e(TAG, "finished transaction inserts");
    }

    /**
     * Returns an empty list when there is no resolver, no cursor or an early error. An exception
     * in the middle of the scan ends it and returns the messages gathered so far.
     */
    protected ArrayList<UserTransaction> readTxns(User user) {
        Date today = DateUtils.startOfDay(null);
        long oneMonthAgo = DateUtils.addMonths(today, -1).getTime();
        ArrayList<UserTransaction> txnList = new ArrayList<UserTransaction>();
        boolean indicesSet = false;
        String lid = null;
        long lst = -1;

        ContentResolver cr = getContentResolver();
        if (cr == null) {
            Log.e(TAG, "could not get content resolver");
        } else {
            Cursor sms = null;
            try {
                // Sorting newest first lets the scan stop at the first inbox message older than
                // the cutoff.
                sms = cr.query(SmsUris.SMS_URI, null, null, null, "date DESC");

                if (sms != null) {
                    if (sms.moveToFirst()) {
                        int total = sms.getCount();
                        // The loop runs by count and advances in finally, so every continue still
                        // moves the cursor to the next row.
                        for (int i = 0; i < total; i++) {
                            try {
                                // Only rows of type 1 are read; rows of other types are skipped.
                                boolean inbox = sms.getInt(sms.getColumnIndexOrThrow("type")) == 1;

                                if (inbox) {
                                    String address = sms.getString(sms.getColumnIndexOrThrow("address"));
                                    // Addresses of ten or more characters are skipped, so only
                                    // shorter sender addresses are read.
                                    if (address.length() >= 10) {
                                        continue;
                                    }

                                    String normalizedAddress = Utils.getNormalizedAddress(address);

                                    String msg = sms.getString(sms.getColumnIndexOrThrow("body"));
                                    if (msg == null) {
                                        Log.w(TAG, "empty msg body, ignored");
                                        continue;
                                    }

                                    long sentOn = sms.getLong(sms.getColumnIndexOrThrow("date"));
                                    // For example, normalized address "XY", a body hash of 12345
                                    // and a date of 1000 give the id "XY-12345-1000".
                                    String msgId = normalizedAddress + "-" + msg.hashCode() + "-" + sentOn;
                                    // Only the first inbox row that passes the address and body
                                    // checks, which is the newest one, is stored as lpsmsid and
                                    // lpst. This happens even if that row is older than the
                                    // cutoff.
                                    if (!indicesSet) {
                                        lid = msgId;
                                        lst = sentOn;
                                        indicesSet = true;
                                        Utils.putString(this, "lpsmsid", lid);
                                        Utils.putLong(this, "lpst", lst);
                                    }

                                    if (oneMonthAgo < sentOn) {
                                        UserTransaction t = new UserTransaction();
                                        t.setOriginalAddress(address);
                                        t.setAddress(normalizedAddress);
                                        t.setMsgId(msgId);

                                        t.setMsg(msg);
                                        t.setDate(new Date(sentOn));
                                        t.setUserId(user.getId());

                                        txnList.add(t);
                                    } else {
                                        // Rows are sorted newest first, so every remaining row is
                                        // also too old.
                                        break;
                                    }
                                }
                            } finally {
                                sms.moveToNext();
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "could not get cursor");
                }
            } catch (Exception e) {
                Log.e(TAG, "error processing all SMSs", e);
            } finally {
                // The cursor is closed on every path; a failure to close is logged and does not
                // hide the returned list.
                try {
                    if (sms != null) {
                        sms.close();
                    }
                } catch (Exception e2) {
                    Log.e(TAG, "error closing cursor", e2);
                }
            }
        }
        return txnList;
    }
}
