package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles "sync_complete" by reloading the account data and then refreshing every loaded month
 * card.
 */
class SplitAccountTransactionsActivity$9 extends BroadcastReceiver {

            SplitAccountTransactionsActivity$9(SplitAccountTransactionsActivity account) {
                activity = account;
            }

                    final SplitAccountTransactionsActivity activity;

                    @Override
                    public void onReceive(Context contxt, Intent intent) {
                        // The intent filter passes only this action, but the check guards a shared
                        // registration.
                        if (intent.getAction().equals("sync_complete")) {
                            activity.initializeDataAsync();
                            activity.refreshView();
                        }
                    }
        
}
