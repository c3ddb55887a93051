/*
 * Assigns an account to unlinked cash withdrawals by pairing each one with a matching entry later
 * in the getCashWithdrawalTxns list. A candidate is a negative amount with no account id. It is
 * compared with the following entries up to the next negative one. A match is an entry with the
 * same address (ignoring case), dated less than a day before the debit or after it, and with
 * exactly the opposite amount. The matching entry's account id is copied onto the debit, and the
 * debit is saved. Any exception is logged and ends the pass.
 */
package com.branevex.services.rules;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.BaseIntentService;

import java.util.Date;
import java.util.List;

public class CashWithdrawalRuleEngineService extends BaseIntentService {

	private static final String TAG = "CashWithdrawalRuleEngineService";
	private static final String LAST_NOTIFICATION_FOR_CASH_WDL_DATE = "last_notification_for_cash_wdl";
	public static final int MAX_NUMBER_OF_DAYS_POST_DUE_DATE = 10;
	/**
	 * Milliseconds per day: 1000 × 60 × 60 × 24 = 86,400,000.
	 */
	private static final long ONE_DAY = 1000L * 60L * 60L * 24L;
	private UserTransactionDao utDao = null;

	public CashWithdrawalRuleEngineService() {
		super("BillsRuleEngineService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			ConnectionSource cs = getConnection();
			if (cs != null) {
				try {
					utDao = DaoFactory.getUserTransactionDao(cs);
					List<UserTransaction> cashWdls = utDao
							.getCashWithdrawalTxns(null);
					// There is no increment in the loop header. Each branch sets i, and after a
					// scan i jumps to j, so scanned entries are not reconsidered as debits.
					for (int i=0;i<cashWdls.size();) {
						double amount = cashWdls.get(i).getAmount();
						String accountId = cashWdls.get(i).getAccountId();
						Date txnDate = cashWdls.get(i).getTxnDate();
						String address = cashWdls.get(i).getAddress();
						if (amount < 0 && (accountId == null || accountId.length() == 0)) {
							amount = amount * -1.0;
							//scan the following credits for one matching this debit; the outer loop resumes where the scan stopped
							int j=i+1;
							for (;j<cashWdls.size();j++) {
								if (cashWdls.get(j).getAmount() < 0) {
									break;
								}
								if(cashWdls.get(j).getAddress().equalsIgnoreCase(address)) {
									Date date2 = cashWdls.get(j).getTxnDate();
									// A positive diff means the other entry is older than the
									// debit. Once a same-address entry is a day or more older, the
									// scan stops, and that entry is skipped too.
									long diff = txnDate.getTime() - date2.getTime();
									if (diff < ONE_DAY) {
										double txnAmt = cashWdls.get(j).getAmount();
										// Exact double equality is required, so a debit of -500.0
										// matches only an entry of exactly 500.0.
										if(txnAmt == amount) {
											//we have a match
											cashWdls.get(i).setAccountId(cashWdls.get(j).getAccountId());
											utDao.update(cashWdls.get(i));
											j = j+1;
											break;
										}
									} else {
										//diff is at least 24hrs
										j = j+1;
										break;
									}
								}
							}
							i = j;
						} else {
							i = i+1;
						}
					}
				} catch (Exception ex) {
					Log.e(TAG,
							"error processing rules for cash withdrawals", ex);
				}
			}
		} finally {
			onHandledIntent(intent);
		}
	}
}
