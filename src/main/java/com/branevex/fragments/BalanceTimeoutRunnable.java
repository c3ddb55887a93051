/*
 * Waits 30 seconds on a background thread after a balance SMS is sent, then reads a stored flag.
 * If no balance reply was recorded in that window, it broadcasts a not-found action; if one was
 * recorded, it resets the flag so the next request starts fresh.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.util.Log;

import com.branevex.Utils;

final class BalanceTimeoutRunnable implements Runnable {
    final SendSmsClickListener parent;

    BalanceTimeoutRunnable(SendSmsClickListener listener) {
        parent = listener;
    }

    @Override
    public final void run() {
        boolean balanceFound = false;
        try {
            // An interruption is only logged, so the flag check below still runs, just earlier
            // than 30 seconds.
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            Log.e("SMSBankingDialog", "", e);
        }
        boolean gotBalance = Utils.getBoolean(parent.dialog.context, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
        if (gotBalance) {
            Utils.putBoolean(parent.dialog.context, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
            balanceFound = true;
        }
        if (!balanceFound) {
            parent.dialog.context.sendBroadcast(new Intent("ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND"));
        }
    }
}
