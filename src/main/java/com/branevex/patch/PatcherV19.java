/*
 * Re-runs SMS transaction processing through an SmsTransactionProcessor bound to the current
 * connection. Progress callbacks are forwarded to the patcher's onProgressUpdateListener when one
 * is set, so callers can show counts. Any exception is logged without its stack trace, and the
 * patch simply ends.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.ProgressListener;
import com.branevex.SmsTransactionProcessor;

public class PatcherV19 extends BasePatcher {
    public static final String TAG = "PatcherV19";

    @Override
    public void apply() {
        ConnectionSource connectionSource = getConnection();
        if (connectionSource == null) return;

        try {
            SmsTransactionProcessor smsTransactionProcessor = new SmsTransactionProcessor(getContext(), getUser());
            smsTransactionProcessor.initWithConnection(connectionSource);

            smsTransactionProcessor.processWithListener(new ProgressListener() {
                public void onProgressUpdate(int current, int total) {
                    if (onProgressUpdateListener != null)
                        onProgressUpdateListener.onProgressUpdate(current, total);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "error processing transactions");
        }
    }
}
