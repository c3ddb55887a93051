package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.SmsReader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/*
* Updates stored transactions whose message is a shorter prefix of the matching SMS message
* (same address and date) and that have no message template id or message type yet.
*/

public class PatcherV3 extends BasePatcher {

		public static final String TAG = "PatcherV3";
		
		/**
		 * For each SMS transaction, the first stored transaction with the same address and date
		 * whose message is a strict prefix of the SMS text gets the full text. Only stored rows
		 * without a template id and a message type are changed.
		 */
		@Override
		public void apply(){
		//complete the truncated sms messages in 'user_transaction' database
		ArrayList<UserTransaction> txns = SmsReader.readNewSmsTransactions(getContext(), getUser(), true);
  		ConnectionSource connection = getConnection();
  		// Without a connection nothing is patched, although the SMS were already read.
  		if (connection != null) {
  		try {
  			final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection);
  			final List<UserTransaction> fixList = new ArrayList<UserTransaction>();
  			UserTransaction smsTxnToCompare;
  			for (UserTransaction txn : txns) {
  				smsTxnToCompare = null;
  				//search the existing transactions for the matches
  				List<UserTransaction> matchingList = userTransactionDao.getByAddressDate(txn.getAddress(), txn.getDate());
				for (UserTransaction exTxn : matchingList) {
					String exTxnMsg = exTxn.getMsg();
					String exTxnSmsId = exTxn.getMsgTemplateId();
					String exTxnSmsType = exTxn.getMsgType();
					// An identical message never matches, and a row that already has a template id
					// or type is never overwritten.
					if( txn.getMsg().startsWith(exTxnMsg) && 
							!txn.getMsg().equals(exTxnMsg) &&
							(exTxnSmsId == null || exTxnSmsId.length() == 0) &&
							(exTxnSmsType == null || exTxnSmsType.length() == 0)
						) {
						smsTxnToCompare = exTxn; 
						break;
					}
				}
				if(smsTxnToCompare != null) {
					String narration = smsTxnToCompare.getMsg();
					if (!txn.getMsg().equals(narration)) {
						//updating the stored transaction
						smsTxnToCompare.setMsg(txn.getMsg());
						fixList.add(smsTxnToCompare);
					}
				}
			}
			// batch update the transactions
			if( fixList.size() > 0 ) {
			    // All collected updates run through one batch call. An empty list skips the call.
			    userTransactionDao.callBatchTasks(new Callable<Void>() {
			        @Override
			        public Void call() throws SQLException {
			            for (UserTransaction bankTransaction : fixList) {
			                userTransactionDao.update(bankTransaction);
			            }
			            return null;
			        }
			    });
			}
		} catch (Exception e) {
			// Any failure, including one in the batch, is only logged.
			Log.e(TAG,"error applying patch - mercury",e);
		}
  		}
	}
}
