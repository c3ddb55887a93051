package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Client for posting bill payment transaction logs. user must be non-null, because its id is
 * logged before the try block.
 */
public final class BillPaymentTransactionLogClient extends BaseClient {

	public BillPaymentTransactionLogClient(Context context, User user) {
        super(context, user);
    }

	public final List<BillPaymentTransactionLog> addBillPaymentTransactionLogs(List<BillPaymentTransactionLog> billPaymentTransactionLogs) {
		Log.i("BillPaymentTransactionLogClient", "adding user billPaymentTransactionLogs for user (userKey = " + user.getId() + ")");

		List<BillPaymentTransactionLog> result;

		try {
			// The list is sent as a JSON array. A null reply, which includes read-only mode, an
			// error status or a failed request, gives an immutable empty list.
			BillPaymentTransactionLog[] billPaymentTransactionLogArr = executePost("billpaymenttxnlogs", billPaymentTransactionLogs.toArray(), BillPaymentTransactionLog[].class);

            if (billPaymentTransactionLogArr != null) {
                // This is a fixed-size view, so callers cannot add to or remove from it.
                result = Arrays.asList(billPaymentTransactionLogArr);
            } else {
                result = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("BillPaymentTransactionLogClient", "error posting", e);
            result = Collections.emptyList();
        }

        Log.i("BillPaymentTransactionLogClient", "saved user billPaymentTransactionLogs, count: " + result.size());
        return result;
    }
}
