/*
 * Recomputes the current balance of every split-type user account from the split transactions
 * between the user and that account's id. The task form finds its activity and connection among
 * the execute arguments and calls updateBalances. Other code can also call updateBalances directly
 * with both values.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

public final class UserAccountBalanceTask extends AsyncTask<Object, Void, Void> {
	private ConnectionSource connectionSource;

	private BaseActivity activity;

	@Override
	protected final Void doInBackground(Object... params) {
		// Arguments may come in any order. A later argument of the same type replaces an earlier
		// one, and missing ones stay null.
		for (Object param : params) {
			if (param instanceof BaseActivity) {
				activity = (BaseActivity) param;
			} else if (param instanceof ConnectionSource) {
				connectionSource = (ConnectionSource) param;
			}
		}
		return calculateBalances();
	}

	private Void calculateBalances() {
		updateBalances(activity, connectionSource);
		return null;
	}
	
	public static void updateBalances(BaseActivity activity, ConnectionSource connectionSource) {
		try {
			SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(connectionSource);		
			UserAccountDao accountDao = DaoFactory.getUserAccountDao(connectionSource);
			User user = activity.getUser_2();
			if (user != null && StringUtils.isNotEmpty(user.getPhoneNumber())) {    		
	    		List<UserAccount> accounts = accountDao.getSplitTypeUserAccounts();
	    		for (UserAccount acc: accounts) {    			
	    			List<SplitTransaction> trx = splitTransactionDao.getByPayerAndPayee(user.getPhoneNumber(), acc.getId(), null, null);
	    			double balance = 0;
	    			if (trx != null) {
	    				for (SplitTransaction st: trx) {
	    		    		// The account id is passed as the second party. For example, if the
	    		    		// user paid 50 and the other party paid 20, the balance is 30. With no
	    		    		// transactions, the balance is 0.
	    		    		if (st.getPaidByGroupMemberPhoneNumber().equals(user.getPhoneNumber())) {
	    		    			balance+= st.getSplitAmount();
	    		    		} else {
	    		    			balance-= st.getSplitAmount();
	    		    		}
	    		    	}
	    			}    			
    	    		acc.setCurrentBalance(balance);
    	    		accountDao.update(acc);
	    		}
	    	}
		} catch (SQLException e) {
			Log.e("RUserAccountBalanceTask", "", e);
		} 
	}
}
