package com.branevex.activities;

import android.content.DialogInterface;

import com.branevex.tasks.SendReminderTask;

/**
 * The "Yes" answer closes the dialog, then sends a reminder from the user's phone to the account
 * id. It shows the activity's progress bar.
 */
class SplitAccountTransactionsActivity$2$2 implements DialogInterface.OnClickListener {
        final SplitAccountTransactionsActivity$2 outer;

        SplitAccountTransactionsActivity$2$2(SplitAccountTransactionsActivity$2 sendreminderbtnonclicklistener) {
            outer = sendreminderbtnonclicklistener;
        }

        @Override
        public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    dialog.dismiss();
                    new SendReminderTask(outer.activity, outer.activity.progressBar, outer.activity.getUser().getPhoneNumber(), outer.activity.userAccount.getId()).execute();
                }
}
