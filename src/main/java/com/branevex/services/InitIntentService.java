/*
 * Reads existing inbox transactions through SmsTransactionProcessor when a connection is
 * available. It then broadcasts "NEW_SMS" if a list came back, and always broadcasts
 * "INIT_COMPLETE", before onHandledIntent runs in finally.
 */
package com.branevex.services;

import android.content.Intent;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsTransactionProcessor;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;

public class InitIntentService extends BaseIntentService {

    private static final String TAG = "InitIntentService";

    public InitIntentService() {
        super("InitIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ArrayList<UserTransaction> txnList = null;

            ConnectionSource connectionSource = getConnection();
            if (connectionSource != null) {
                try {
                    // Exceptions while reading are swallowed and leave txnList null, so only
                    // "INIT_COMPLETE" is sent.
                    SmsTransactionProcessor sms = new SmsTransactionProcessor(this, getUser());
                    sms.initWithConnection(connectionSource);
                    txnList = sms.readInboxTransactions();
                } catch (Exception e) {
                }//can't find any messages!!
            }

            // A non-null list sends "NEW_SMS" even if the list is empty.
            if (txnList != null) {
                intent = new Intent("com.branevex.NEW_SMS");
                sendBroadcast(intent);
            }
            intent = new Intent("com.branevex.INIT_COMPLETE");
            sendBroadcast(intent);
        } finally {
            onHandledIntent(intent);
        }
    }

}
