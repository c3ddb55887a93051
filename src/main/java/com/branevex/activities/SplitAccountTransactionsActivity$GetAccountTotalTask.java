package com.branevex.activities;

import android.os.AsyncTask;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.UserAccountDao;

import java.sql.SQLException;

/**
 * Recomputes the account balance from split transactions, saves it, then reloads the screen.
 */
class SplitAccountTransactionsActivity$GetAccountTotalTask extends AsyncTask<Void, Void, Void> {

        public SplitAccountTransactionsActivity$GetAccountTotalTask(SplitAccountTransactionsActivity account, String myPhone, String otherPhone)
        {
            activity = account;
            this.myPhone = myPhone;
            this.otherPhone = otherPhone;
        }
    final SplitAccountTransactionsActivity activity;

        String myPhone;
        String otherPhone;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                double accountBalance = 0.0D;
                SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(activity.getConnection());
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(activity.getConnection());
                double myPayeeBalance = splitTransactionDao.getPayerAmount(myPhone, otherPhone);
                double otherPayeeBalance = splitTransactionDao.getPayerAmount(otherPhone, myPhone);
                // Positive means the other person owes the user; e.g. 500 paid for them minus 200
                // paid by them gives 300.
                accountBalance += myPayeeBalance - otherPayeeBalance;
                // Runs on a background thread and writes to the activity's userAccount.
                activity.userAccount.setCurrentBalance(accountBalance);
                userAccountDao.update(activity.userAccount);
            } catch (SQLException e) {
                // If a query or the update fails, the balance is not saved, but onPostExecute
                // still reloads.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            activity.initializeDataAsync();

        }
}
