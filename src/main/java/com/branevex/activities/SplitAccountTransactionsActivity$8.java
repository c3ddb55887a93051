package com.branevex.activities;

import android.content.DialogInterface;
import android.util.Log;

import java.sql.SQLException;

/**
 * Soft delete: the account row is kept and flagged as deleted.
 */
class SplitAccountTransactionsActivity$8 implements DialogInterface.OnClickListener {
	    final SplitAccountTransactionsActivity activity;
	    
	    SplitAccountTransactionsActivity$8(SplitAccountTransactionsActivity account) {
	        activity = account;
	    }

    @Override
    public void onClick(DialogInterface dialog,
                        int whichButton) {
        dialog.dismiss();
        activity.userAccount.setDeleted(true);
        try {

            activity.userAccountDao.update(activity.userAccount);
            // The activity closes only after the update succeeds. On failure it stays open, with
            // the flag set in memory.
            activity.finish();
        } catch (SQLException e) {
            Log.e("SATransactionsActivity", "", e);
        }
    }
}
