/*
 * Keeps an SQLite full-text table, "txn_search", filled with one row of searchable text per
 * credit/debit transaction, using the transaction id as docid. The "index_lmd" preference makes
 * runs incremental. When it is zero or missing, the table is cleared and rebuilt. Otherwise only
 * the transactions that getCreditDebitTxns returns for that date are updated or inserted. After
 * the loop the table is optimized and "index_lmd" moves to the latest date_modified. Indexing runs
 * only when the stored version equals the app version, and onHandledIntent always runs through
 * finally.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class IndexingService extends BaseIntentService {

    private static final String TAG = "IndexingService";

    public IndexingService() {
        super("IndexingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
       try {
           ConnectionSource connector = getConnection();
           //index only when the stored version matches the app version
           int newVersion = Utils.getAppVersion(this);
           // When no version is stored, the default is 3. Any mismatch skips indexing for this
           // run.
           int currentVersion = Utils.getInt(this, "moneyview.version", 3);

           if (connector != null && currentVersion == newVersion) {
               try {
                   UserTransactionDao dao = DaoFactory.getUserTransactionDao(connector, AppConfig.bankPrefixEnabled);
                   long lmd = Utils.getLong(this, "index_lmd", 0);
                   // A missing or non-positive marker means a full rebuild, so existing rows are
                   // removed first.
                   if(lmd <= 0) {
                       dao.executeRaw("DELETE from txn_search");
                   }

                   // In a full rebuild the DAO is called with a null date.
                   Date lastModifiedDate = lmd > 0 ? new Date(lmd) : null;
                   List<UserTransaction> list = dao.getCreditDebitTxns(lastModifiedDate);
                   for (UserTransaction txn : list) {
                       try {
                           boolean found = false;
                           // The existence lookup only happens in incremental runs. In a full
                           // rebuild the table was just emptied, so every row is inserted.
                           if(lmd > 0) {
                               GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT docid FROM txn_search WHERE docid = " + txn.getId());
                               try {
                                   if(rawResults.iterator().hasNext()) {
                                       found = true;
                                   }
                               } finally {
                                   // Closing in finally releases the query cursor even if the
                                   // iterator throws.
                                   rawResults.close();
                               }
                           }

                           // The search text joins fields with a space after each one. Example: a
                           // message "Rs 500 debited" from "BANK" with amount 500.0 starts "Rs 500
                           // debited BANK 500.0 ". An amount of 0 is left out, and subtype, type
                           // and payment type are always appended, so a null becomes the text
                           // "null".
                           StringBuilder data = new StringBuilder();

                           if(StringUtils.isNotEmpty(txn.getMsg())) {
                               data.append(txn.getMsg()).append(" ");
                           }
                           if(StringUtils.isNotEmpty(txn.getAddress())) {
                               data.append(txn.getAddress()).append(" ");
                           }
                           if(!StringUtils.isEmptyOrUnknown(txn.getMerchantName())) {
                               data.append(txn.getMerchantName()).append(" ");
                           }
                           if(!StringUtils.isEmptyOrUnknown(txn.getReceiverName())) {
                               data.append(txn.getReceiverName()).append(" ");
                           }
                           if(!StringUtils.isEmptyOrUnknown(txn.getSenderName())) {
                               data.append(txn.getSenderName()).append(" ");
                           }
                           if(!StringUtils.isEmptyOrUnknown(txn.getBankName())) {
                               data.append(txn.getBankName()).append(" ");
                           }
                           if(!StringUtils.isEmptyOrUnknown(txn.getTxnNote())) {
                               data.append(txn.getTxnNote()).append(" ");
                           }
                           if(txn.getAmount() != 0) {
                               data.append(txn.getAmount()).append(" ");
                           }
                           data.append(txn.getMsgSubType()).append(" ");
                           data.append(txn.getTxnType()).append(" ");
                           data.append(txn.getPaymentType()).append(" ");

                           // The category name is looked up by id in the shared DataCache and is
                           // added only if it is known.
                           String category = DataCache.getInstance(this).getCategoryName(txn.getCategoryId());
                           if(!StringUtils.isEmptyOrUnknown(category)) {
                               data.append(category).append(" ");
                           }


                           // The stored date is the transaction date, or the record's date when
                           // the transaction date is null.
                           if(found) {
                               dao.executeRaw("UPDATE txn_search SET txn_details = '" + StringUtils.escapeSQL(data.toString())  + "', txn_date = " +
                                       ((txn.getTxnDate() != null) ? txn.getTxnDate().getTime() : txn.getDate().getTime()) +
                                       " WHERE rowid = " + txn.getId());
                           } else {
                               dao.executeRaw("INSERT INTO txn_search (docid, txn_details, txn_date) VALUES (" + txn.getId() + ", '" + StringUtils.escapeSQL(data.toString()) + "', " +
                                       ((txn.getTxnDate() != null) ? txn.getTxnDate().getTime() : txn.getDate().getTime()) + ")");
                           }
                       } catch (Exception e) {
                           // A failure on one transaction is logged and the loop moves on to the
                           // next.
                           Log.e(TAG, "error processing transaction[" + txn.getId() + "] for indexing", e);
                       }
                   }
                   //optimize the index
                   dao.executeRaw("INSERT INTO txn_search(txn_search) VALUES('optimize')");

                   // If no maximum date is found, the old marker stays and the next run covers the
                   // same range again.
                   Date newLmd = dao.getMaxDate("date_modified");
                   if(newLmd != null) {
                       Utils.putLong(this, "index_lmd", newLmd.getTime());
                   }
               } catch (Exception e3) {
                   // Failures here happen before the marker is saved, so the next run repeats this
                   // pass.
                   Log.e(TAG, "error processing transactions for indexing", e3);
               }
           }
       } finally {
           onHandledIntent(intent);
       }
    }
}
