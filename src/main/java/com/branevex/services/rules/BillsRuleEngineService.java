/*
 * Matches the user's bill statements, reminders and EMI notices against payment transactions, then
 * creates or closes bill alerts and adds a pending expense transaction for each due still unpaid.
 * onHandleIntent first builds in-memory indexes: unpaid alerts by key and by amount, ids of
 * transactions already tied to any alert, and accounts grouped by bank name. processBills,
 * processEMIs and linkAccounts read these indexes and add to them, so they run only after the
 * indexes are built, and in that order. linkAccounts then attaches debit cards to bank accounts
 * and recomputes balance totals. Each intent rebuilds all of this state.
 */
package com.branevex.services.rules;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.cache.DefaultValueMap;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Biller;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.BaseIntentService;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Estimate Post Paid Payment Due Dates and Amounts 
 * Mark Payment Successful if appears on bank statement 
 */
public class BillsRuleEngineService extends BaseIntentService {
	private static final String TAG = "BillsRuleEngineService";
	//days after the due date within which a payment is still matched to a bill
	public static final int MAX_NUMBER_OF_DAYS_POST_DUE_DATE = 10;

	/**
	 * Preference keys. Each stores, in milliseconds, the date of the first transaction returned by
	 * the matching query.
	 */
	private static final String BILLS_PROCESSED_TILL_DATE = "bills_processed_till_date";
	private static final String EMIS_PROCESSED_TILL_DATE = "emis_processed_till_date";

	/**
	 * Unpaid (status 1) "bills" alerts grouped by key, which has the form normalized biller name,
	 * a dash, and an account id, with case ignored. processDueNotification adds the alerts it
	 * creates, so a later due in the same run sees them.
	 */
	private HashMap<String, List<UserAlert>> alertsMap;
	/**
	 * The same unpaid alerts grouped by exact double amount. Used only when no alert exists under
	 * a payment's name and account key.
	 */
	private HashMap<Double, List<UserAlert>> alertsByAmountMap;
	/**
	 * Accounts grouped by bank name. The loop in onHandleIntent treats an empty list the same as a
	 * missing one and puts in a fresh list, so it never adds to the shared empty default.
	 */
	private HashMap<String,List<UserAccount>> uaMap = new DefaultValueMap<List<UserAccount>>(Collections.<UserAccount>emptyList());
	/**
	 * On- and off-transaction ids of every bills alert, whatever its status. A transaction found
	 * here is skipped as already used. Lookups scan the list one element at a time.
	 */
	private ArrayList<Integer> alertTxnsList;
	private UserAlertDao alertDao;
	private UserAccountDao uaDao;
	private UserTransactionDao utDao;
	private UserNotificationDao unDao;
	private List<UserAccount> uaList;
	
	/**
	 * 30 days in milliseconds is 2,592,000,000, which is larger than an int can hold, so the first
	 * factor is a long literal.
	 */
	private static final long ONE_MONTH = 30L * 24 * 60 * 60 * 1000;

	public BillsRuleEngineService() {
		super("BillsRuleEngineService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With no connection nothing is processed, but onHandledIntent still runs at the end.
		ConnectionSource conn = getConnection();
		if(conn!=null){
			try{
				alertDao = DaoFactory.getUserAlertDao(conn);
				uaDao = DaoFactory.getUserAccountDao(conn);
				alertsMap = new CaseInsensitiveMap<List<UserAlert>>();
				alertsByAmountMap = new HashMap<Double, List<UserAlert>>();
				alertTxnsList = new ArrayList<Integer>();
				for (UserAlert a : alertDao.getAlerts("bills", -1)) {
					int status = a.getStatus();
					// Only unpaid alerts are indexed for matching. Payments set status 0, and such
					// alerts still add their transaction ids below.
					if (1 == status) {
						String key = a.getKey();
						List<UserAlert> l = alertsMap.get(key);
						if (l == null) {
							l = new ArrayList<UserAlert>();
							alertsMap.put(key, l);
						}
						l.add(a);

						List<UserAlert> l2 = alertsByAmountMap.get(a.getAmount());
						if (l2 == null) {
							l2 = new ArrayList<UserAlert>();
							alertsByAmountMap.put(a.getAmount(), l2);
						}
						l2.add(a);
					}

					int onTxnId = a.getOnTransactionId();
					if (onTxnId > 0) {
						alertTxnsList.add(onTxnId);
					}
					int offTxnId = a.getOffTransactionId();
					if (offTxnId > 0) {
						alertTxnsList.add(offTxnId);
					}
				}
				utDao = DaoFactory.getUserTransactionDao(conn);
				uaList = uaDao.queryForAll();
				uaMap = new DefaultValueMap<List<UserAccount>>(Collections.<UserAccount>emptyList());
				for(UserAccount ua:uaList){
					String bankName = ua.getBankName();
					List<UserAccount> l = uaMap.get(bankName);
					if(l==null || l.isEmpty()){
						l = new ArrayList<UserAccount>();
						uaMap.put(bankName, l);
					}
					l.add(ua);
				}
				// Order matters. EMI processing sees the alerts that bill processing created, and
				// linking runs last. An exception in any step skips the later steps and the
				// broadcast.
				processBills();
				processEMIs();
				linkAccounts();
				
				// Wrapped on its own so that a failure here is logged and the broadcast is still
				// sent.
				try {
					unDao = DaoFactory.getUserNotificationDao(conn);
					Utils.processDebitTxnsForUserInput(this, utDao, unDao);
				}catch(Exception e){
					Log.e(TAG, "error processing user notification from txn", e);
				}
				sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
			}catch(Exception e){
				Log.e(TAG, "error processing rules for bills",e);
			}
		}
		onHandledIntent(intent);
	}

	public void linkAccounts() throws SQLException {
		// The reconciliation window runs from one month before the end of today up to the end of
		// today.
		Date endDate = DateUtils.endOfDay(null);
		Date startDate = DateUtils.addMonths(endDate, -1);

		for(String bankName : uaMap.keySet()){
			List<UserAccount> uas = uaMap.get(bankName);
			List<UserAccount> withCurrentBalance = new ArrayList<UserAccount>();
			List<UserAccount> toBeLinked = new ArrayList<UserAccount>();

			// Per bank, bank accounts with a non-zero balance are link targets, and debit cards
			// with no parent are the cards to link.
			for(UserAccount ua: uas){
				if("bank".equalsIgnoreCase(ua.getType())){
					if(ua.getCurrentBalance()!=0){
						withCurrentBalance.add(ua);
					}
				}else if("debit-card".equalsIgnoreCase(ua.getType())){
					if(ua.getParentAccountId()==null){
						toBeLinked.add(ua);
					}
				}
			}

			for(UserAccount ua1:toBeLinked){
				List<UserTransaction> txns;
				double openingBL;
				
				Date openingBLDate, closingBLDate;
				// With exactly one candidate, the card is linked without any check. The card's
				// balance is copied to the bank account only when the card was updated on a later
				// day.
				if(withCurrentBalance.size()==1){
					UserAccount ua2 = withCurrentBalance.get(0);
					ua1.setParentAccountId(ua2.getId());
					uaDao.update(ua1);
					if(DateUtils.isAfterDay(ua1.getDateCurrentUpdated(), ua2.getDateCurrentUpdated())){
						ua2.setCurrentBalance(ua1.getCurrentBalance());
						ua2.setDateCurrentUpdated(ua1.getDateCurrentUpdated());
						uaDao.update(ua2);
					}
				}else{
					// Otherwise each bank account is reconciled. The first transaction's balance
					// becomes closingBL. The first later one with a different balance becomes
					// openingBL, and all amounts along the way add to credits and debits. Example:
					// balance 1000 with a credit of 100, then balance 1200 with a credit of 150,
					// gives 1000+250, which is not 1200, so the scan stops. A card debit of 50 in
					// that span makes 1000+250-50 = 1200, so the card links to this account.
					for(UserAccount ua2 : withCurrentBalance){
						txns = utDao.getTxnsByAccountId(ua2.getId(), startDate, endDate);
						
						double closingBL = 0, currentBalance = 0, credits = 0, debits = 0;
						openingBL = 0;
						openingBLDate = null;
						closingBLDate = null;
						for(UserTransaction txn:txns){
							currentBalance = txn.getBalance();
							double txnAmt = txn.getAmount();
							
							if(closingBL==0){
								closingBL = currentBalance;
								openingBLDate = txn.getTxnDate();
							}else if(openingBL==0 && (currentBalance != closingBL)){
								openingBL = currentBalance;
								closingBLDate = txn.getTxnDate();
							}
							
							if("credit-transaction".equalsIgnoreCase(txn.getMsgType())){
								credits+=txnAmt;
							}else if("debit-transaction".equalsIgnoreCase(txn.getMsgType())){
								debits+=txnAmt;
							}

							// Once both balances are known, the scan stops at the first
							// transaction where the running total no longer gives openingBL.
							if(openingBL!=0){
								if((closingBL+credits-debits)!=openingBL){
									break;
								}
							}
						}

						//add the debit card's transactions between the two balance dates
						txns = utDao.getTxnsByAccountId(ua1.getId(), openingBLDate, closingBLDate);
						for(UserTransaction txn:txns){
							double txnAmt = txn.getAmount();
							
							if("credit-transaction".equalsIgnoreCase(txn.getMsgType())){
								credits+=txnAmt;
							}else if("debit-transaction".equalsIgnoreCase(txn.getMsgType())){
								debits+=txnAmt;
							}
						}

						// Exact double equality. The card links to the first bank account that
						// balances, and the break skips the rest.
						if(closingBL+credits-debits == openingBL){
							ua1.setParentAccountId(ua2.getId());
							uaDao.update(ua1);
							if(DateUtils.isAfterDay(ua1.getDateCurrentUpdated(), ua2.getDateCurrentUpdated())){
								ua2.setCurrentBalance(ua1.getCurrentBalance());
								ua2.setDateCurrentUpdated(ua1.getDateCurrentUpdated());
								uaDao.update(ua2);
							}
							break;
						}
					}
				}
			}
		}

		// uaList holds the same objects as uaMap, so parents set above are seen here. Each account
		// is totaled over its own transactions and those of its children.
		for(UserAccount ua1 : uaList){
			List<String> accountIds = new ArrayList<String>();
			accountIds.add(ua1.getId());
			for(UserAccount ua2 :uaList){
				if(ua1.getId().equalsIgnoreCase(ua2.getParentAccountId())){
					accountIds.add(ua2.getId());
				}
			}
			if(adjustAccount(ua1,accountIds)){
				uaDao.update(ua1);
			}
		}
	}

	/**
	 * Does its work only when the account has a non-zero current balance and an update date, and
	 * returns true only then. It recomputes debit and credit totals from transactions of the
	 * listed accounts, from that date up to now.
	 */
	public boolean adjustAccount(UserAccount a1, List<String> accountIds) throws SQLException{
		boolean adjusted = false;
		if(a1.getCurrentBalance()!=0 && a1.getDateCurrentUpdated()!=null){
			// The baseline is set once. It is built from the adjustments left by the previous run,
			// before they are reset below. Example: current 5000, adjusted debit 300, adjusted
			// credit 100 gives a last reported balance of 5200.
			if(a1.getLastReportedBalance()==0){
				a1.setLastReportedBalance(a1.getCurrentBalance() + a1.getAdjustedDebit() - a1.getAdjustedCredit());
				a1.setDateLastReported(a1.getDateCurrentUpdated());
			}
			a1.setAdjustedDebit(0);
			a1.setAdjustedCredit(0);
			a1.setTotalDebit(0);
			a1.setTotalCredit(0);
			Date todayDate = new Date();

			List<UserTransaction> txns = utDao.getTxnsByAccountIds(accountIds, a1.getDateCurrentUpdated(), todayDate);
			for(UserTransaction txn:txns){
				String msgSubType = txn.getMsgSubType();
				// Totals count every expense or transfer-out as a debit and every income or
				// transfer-in as a credit. The adjusted figures count only the transactions that
				// canAdjustBalance accepts.
				if("expense".equalsIgnoreCase(msgSubType) || "transfer-out".equalsIgnoreCase(msgSubType)){
					double totalDebit = a1.getTotalDebit();
					a1.setTotalDebit(totalDebit + txn.getAmount());
				}else if("income".equalsIgnoreCase(msgSubType) || "transfer-in".equalsIgnoreCase(msgSubType)){
					double totalCredit = a1.getTotalCredit();
					a1.setTotalCredit(totalCredit + txn.getAmount());
				}
				if(a1.canAdjustBalance(txn)){
					if("expense".equalsIgnoreCase(msgSubType) || "transfer-out".equalsIgnoreCase(msgSubType)){
						double adjustedDebit = a1.getAdjustedDebit();
						a1.setAdjustedDebit(adjustedDebit+txn.getAmount());
					}else if("income".equalsIgnoreCase(msgSubType) || "transfer-in".equalsIgnoreCase(msgSubType)){
						double adjustedCredit = a1.getAdjustedCredit();
						a1.setAdjustedCredit(adjustedCredit+txn.getAmount());
					}
				}
			}
			adjusted = true;
		}
		return adjusted;
	}

	/**
	 * Returns a trimmed suffix of the transaction's account id, or null. Credit-card ids keep
	 * their last 4 characters and all others their last 6. Example: "AB1234567890" becomes "7890"
	 * for a card and "567890" otherwise.
	 */
	public String getMerchantAccountId(UserTransaction t){
		String merchantAccountId = t.getMerchantAccountId();
		if(merchantAccountId!=null){
			merchantAccountId = merchantAccountId.trim();
		}
		if("credit-card".equalsIgnoreCase(t.getAccountType())){
			// A missing or "unknown" card id is taken from the bank's accounts only when exactly
			// one credit-card account exists. A second one sets it back to null. Failures are
			// logged and the id is left as it is.
			if(merchantAccountId==null || merchantAccountId.length()==0 || merchantAccountId.equalsIgnoreCase("unknown")){
				try{
					List<UserAccount> uaList = uaMap.get(t.getBankName());
					int count = 0;
					for(UserAccount ua: uaList){
						if("credit-card".equalsIgnoreCase(ua.getType())){
							count++;
							if(count==1){
								merchantAccountId = ua.getId();
							}else{
								merchantAccountId = null;
								break;
							}
						}
					}
				}catch(Exception e){
					Log.e(TAG,"error retrieving user account: "+merchantAccountId,e);
				}
			}
			if(merchantAccountId!=null && merchantAccountId.length() > 4){
				merchantAccountId = merchantAccountId.substring(merchantAccountId.length()-4);
			}
		}else{
			if(merchantAccountId !=null && merchantAccountId.length() > 6){
				merchantAccountId = merchantAccountId.substring(merchantAccountId.length()-6);
			}
		}
		return merchantAccountId;
	}
	
	private void processBills() throws SQLException {
		// Normalized biller name, then account id, then the first due transaction seen for that
		// pair.
		CaseInsensitiveMap<HashMap<String,UserTransaction>> accountDueAmounts = new CaseInsensitiveMap<HashMap<String,UserTransaction>>();

		List<UserTransaction> txns = utDao.getMessagesByType("bill", null, null, null);
		//retrieve cc-bill-payments as well
		List<UserTransaction> ccTxns = utDao.getMessagesByType(null, null, "cc-bill-payment", null);
		// Card bill payments are inserted into the bill list so that both kinds are classified in
		// one loop.
		for(UserTransaction ccTxn : ccTxns){
			DataCache.insertTransactionByDate(txns, ccTxn);
		}
		
		List<UserTransaction> dueUserTxns = new ArrayList<UserTransaction>();
		List<UserTransaction> billPaymentUserTxns = new ArrayList<UserTransaction>();
		List<UserTransaction> billPaymentTxnsForPendingEntries = new ArrayList<UserTransaction>();
		if(txns.size()>0){
			Utils.putLong(this, BillsRuleEngineService.BILLS_PROCESSED_TILL_DATE, txns.get(0).getTxnDate().getTime());
		}
		// A statement subtype wins over the cc-bill-payment transaction type because it is tested
		// first. Initiation and rejection messages are neither dues nor payments.
		for(UserTransaction txn : txns){
			//NOTE - ORDER MATTERS
			if("new-bill".equalsIgnoreCase(txn.getMsgSubType())){
				dueUserTxns.add(txn);
			}else if("cc-estatement".equalsIgnoreCase(txn.getMsgSubType())){
				dueUserTxns.add(txn);
			}else if("cc-statement".equalsIgnoreCase(txn.getMsgSubType())){
				dueUserTxns.add(txn);
			}else if("bill-payment-confirmation".equalsIgnoreCase(txn.getMsgSubType())){
				billPaymentTxnsForPendingEntries.add(txn);
			}else if("cc-bill-payment".equalsIgnoreCase(txn.getTxnType())){
                billPaymentTxnsForPendingEntries.add(txn);
            }else if("bill-payment-initiation".equalsIgnoreCase(txn.getMsgSubType())){
				continue;
			}else if("bill-payment-rejection".equalsIgnoreCase(txn.getMsgSubType())){
				continue;
			}else if("expense".equalsIgnoreCase(txn.getMsgSubType())){
				billPaymentTxnsForPendingEntries.add(txn);
			}
		}
		
		HashMap<String, UserTransaction> nameToReminder = new CaseInsensitiveMap<UserTransaction>();
		//First Pass
		for(UserTransaction txn : txns){
			if("bill-reminder".equalsIgnoreCase(txn.getMsgSubType())){
				String vendorName = txn.getVendor();
				if(vendorName==null || vendorName.length()==0){
					vendorName = "unknown";
				}
				Biller biller = DataCache.getInstance(this).getBillersByAlias().get(vendorName);
				if(biller!=null){
					String billerName = biller.getNormalizedName();
					if(billerName!=null && billerName.length()!=0){
						String merchantAccountId = getMerchantAccountId(txn);
						if(merchantAccountId==null || merchantAccountId.length()==0){
							merchantAccountId = "unknown";
						}
						Date dueDate = txn.getDueDate();
						String key = billerName + "-" + merchantAccountId;
						UserTransaction t2 = nameToReminder.get(key);
						if(t2!=null){
							if(DateUtils.isAfterDay(dueDate,t2.getDueDate())){
								nameToReminder.put(key, txn);
							}
						}else{
							nameToReminder.put(key, txn);
						}
					}
				}

			}
		}
		// Payments are handled first so that they close existing alerts. The ones left unmatched
		// become candidates when dues are checked below.
		for(UserTransaction txn: billPaymentTxnsForPendingEntries){
			if(alertTxnsList.contains(txn.getId())){
			}else{
				boolean billPaymentFound = processPaymentConfirmation(txn);
				if(!billPaymentFound){
				    billPaymentUserTxns.add(txn);
				}    
			}
		}
		for(UserTransaction txn:dueUserTxns){		
			if(alertTxnsList.contains(txn.getId())){
				continue;
			}
			// For bills, amounts match within a band of 10, as computed in processDueNotification.
			processDueNotification(txn, accountDueAmounts, billPaymentUserTxns, 10);
		}

		//process bill reminders
		for(String billerName : nameToReminder.keySet()){
			UserTransaction txn = nameToReminder.get(billerName);
			String vendorName = txn.getVendor();
			if(vendorName==null || vendorName.length()==0){
				vendorName = "unknown";
			}
			Biller biller = DataCache.getInstance(this).getBillersByAlias().get(vendorName);
			if(biller!=null){
				String billerName2 = biller.getNormalizedName();
				if(billerName2!=null && billerName2.length()!=0){
					String key = billerName2 + "-"+"unknown";
					List<UserAlert> alerts = alertsMap.get(key);
					if(alerts!=null && alerts.size()>0){
						Date dueDate = txn.getDueDate();
						for(UserAlert alert:alerts){
							if(alert.getActionByDate().equals(dueDate)){
								String merchantAccountId = getMerchantAccountId(txn);
								if(merchantAccountId==null || merchantAccountId.length()==0){
									merchantAccountId = "unknown";
								}
								alert.setMerchantAccountId(merchantAccountId);
								// The msgId is built before setKey, so it names the pending
								// transaction under its old key. That transaction is then queued
								// for delete under its old id and renamed to the new key.
								String msgId = "mvbill-"+alert.getKey()+"-"+alert.getActionByDate().getTime();
								alert.setKey(billerName);
								alertDao.update(alert);
								UserTransaction t2 = utDao.getByMsgId(msgId);
								if(t2!=null){
									Utils.markForDelete(this, "txns_marked_for_delete", t2.getMsgId());
									t2.setMsgId("mvbill-"+alert.getKey()+"-"+alert.getActionByDate().getTime());
									utDao.update(t2);
								}
							}
						}
					}	
				}
			}
		}
	}

	/**
	 * Same flow as processBills, applied to EMI messages. Any debit or credit counts as a payment
	 * candidate, EMI service notifications are the dues, and amounts must match within a band of
	 * 1.
	 */
	private void processEMIs() throws SQLException {
		CaseInsensitiveMap<HashMap<String,UserTransaction>> accountDueAmounts = new CaseInsensitiveMap<HashMap<String,UserTransaction>>();

		List<UserTransaction> txns = utDao.getEMIMessages(null);
		List<UserTransaction> dueUserTxns = new ArrayList<UserTransaction>();
		List<UserTransaction> billPaymentUserTxns = new ArrayList<UserTransaction>();
		List<UserTransaction> billPaymentTxnsForPendingEntries = new ArrayList<UserTransaction>();
		if(txns.size()>0){
			Utils.putLong(this, BillsRuleEngineService.EMIS_PROCESSED_TILL_DATE, txns.get(0).getTxnDate().getTime());
		}
		for(UserTransaction txn : txns){
			//NOTE - ORDER MATTERS
			if(txn.isDebitOrCredit()){
				billPaymentTxnsForPendingEntries.add(txn);
			}else if("service-notification".equalsIgnoreCase(txn.getMsgType()) && 
					"emi-notification".equalsIgnoreCase(txn.getMsgSubType())){
				dueUserTxns.add(txn);
			}
		}
		for(UserTransaction txn: billPaymentTxnsForPendingEntries){
			if(alertTxnsList.contains(txn.getId())){
			}else{
				boolean billPaymentFound = processPaymentConfirmation(txn);
				if(!billPaymentFound){
					//put all unmatched txns in userpaymenttxn
					//though they do not represent a payment, shall be used during due processing
					billPaymentUserTxns.add(txn);
				}    
			}
		}
		for(UserTransaction txn:dueUserTxns){	
			if(alertTxnsList.contains(txn.getId())){
				continue;
			}
			processDueNotification(txn, accountDueAmounts, billPaymentUserTxns,1);
		}
	}

	/**
	 * Tries to close an unpaid alert with this payment and returns true if it did. The key is
	 * built from the normalized biller name (or the raw vendor, or "unknown") and the account
	 * suffix.
	 */
	private boolean processPaymentConfirmation(UserTransaction t) throws SQLException{
		String billerName = t.getVendor();
		if(billerName ==null || billerName.length()==0){
			billerName =  "unknown";
		}
		Biller biller = DataCache.getInstance(this).getBillersByAlias().get(billerName);
		if(biller!=null){
			String billerName2 = biller.getNormalizedName();
			if(billerName2!=null && billerName2.length()!=0){
				billerName = billerName2;
			}
		}
		String merchantAccountId = getMerchantAccountId(t);
		if(merchantAccountId==null || merchantAccountId.length()==0){
			merchantAccountId = "unknown";
		}
		double amount = t.getAmount();
		Date dueDate = t.getTxnDate();
		UserAlert alert=null;

		String key = billerName+"-"+merchantAccountId;
		List<UserAlert> alerts = alertsMap.get(key);

		if(alerts!=null){
			// Takes the first alert under the key whose originating transaction is gone or dated
			// on a day before this payment.
			for(UserAlert a:alerts){
				int txnId = a.getOnTransactionId();	
				UserTransaction t2 = utDao.queryForId(txnId);
				if(t2==null || DateUtils.isAfterDay(dueDate, t2.getTxnDate())){
					alert = a;
					break;
				}
			}
		}else{
			alerts = alertsByAmountMap.get(amount);
			if(alerts!=null){
				long dtDiff = -1;
				// Matches by exact amount instead. Any alert due less than 30 days after the
				// payment can be chosen, and one due before it passes this limit too. A chosen
				// alert is replaced while it is due before the payment, or when another is due
				// after the payment and sooner. Example: payment on day 0, alerts due on days 5
				// and 12, gives day 5. An alert due on day 40 is never chosen.
				for(UserAlert a:alerts){
					Date dd = a.getActionByDate();
					if(dd!=null){
						long dtDiff2 = dd.getTime() - dueDate.getTime();
						if(dtDiff<0 || (dtDiff2>0 && dtDiff2 < dtDiff)){
							if(dtDiff2 < ONE_MONTH){
								alert=a;
								dtDiff = dtDiff2;
							}
						}
					}
				}
			}
		}
		// An alert already closed earlier in the run gives false, so the transaction stays a
		// candidate for dues.
		if(alert!=null && alert.getStatus()!=0){
			alert.setOffTransactionId(t.getId());
			alert.setStatus(0);
			alertDao.update(alert);
			
			// The placeholder pending transaction uses this "mvbill-" id, the same form
			// processDueNotification creates. It is deleted and its id queued for delete.
			String msgId = "mvbill-"+alert.getKey()+"-"+alert.getActionByDate().getTime();
			UserTransaction t2 = utDao.getByMsgId(msgId);
			if(t2!=null){
				utDao.delete(t2);
				t2.setMarkedForDelete(true);
				Utils.markForDelete(this, "txns_marked_for_delete", t2.getMsgId());
			}
			
			t.setBillPaymentId(alert.getId());
			utDao.update(t);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Looks for a payment of the due transaction t, then creates or updates its alert. fraction
	 * sets the width of the amount band. Returns early when the vendor maps to no biller, the
	 * biller has no normalized name, or there is no due date.
	 */
	private void processDueNotification(UserTransaction t, 
			HashMap<String, HashMap<String,UserTransaction>> accountDueAmounts, 
			List<UserTransaction> billPaymentTxns, int fraction) throws SQLException{

		UserTransaction billPaymentTxn = null;
		boolean alreadyPaid = false;

        String billerName = t.getVendor();
        if(billerName==null || billerName.length()==0){
            billerName = "unknown";
        }
        Biller biller = DataCache.getInstance(this).getBillersByAlias().get(billerName);
        if(biller==null){
            return;
        }
        String billerName2 = biller.getNormalizedName();
        if(billerName2==null || billerName2.length()==0){
            return;
        }
        billerName = billerName2;
        String merchantAccountId = getMerchantAccountId(t);
        if(merchantAccountId==null || merchantAccountId.length()==0){
            merchantAccountId = "unknown";
        }
        double amount = t.getTotAmountDue();
        Date dueDate = t.getDueDate();
        if(dueDate==null) {
            return;
        }

        HashMap<String,UserTransaction> m = accountDueAmounts.get(billerName);
        if(m==null){
            m = new CaseInsensitiveMap<UserTransaction>();
            accountDueAmounts.put(billerName, m);
        }
        //only the first statement seen per biller and account stays due
        if(m.containsKey(merchantAccountId)){
            // A repeated statement still gets an alert, but that alert starts as paid and no
            // pending transaction is added, unless a payment is linked below.
            alreadyPaid = true;
        }else{
            m.put(merchantAccountId, t);
        }
        int index = 0;
        // In-memory candidates must name the biller exactly, match the account or have none, and
        // be dated on a later day than the statement and before the due date plus the leeway.
        for(UserTransaction t2:billPaymentTxns){
            if(billerName.equalsIgnoreCase(t2.getMerchantName())){
                String merchantAccountId2 = getMerchantAccountId(t2);
                boolean matchAccountOrIsNull = merchantAccountId2!=null?merchantAccountId2.equalsIgnoreCase(merchantAccountId):true;
                if(matchAccountOrIsNull){
                    //a bill could be paid up to 10 days after the due date
                    Date ed2 = DateUtils.addDays(dueDate, MAX_NUMBER_OF_DAYS_POST_DUE_DATE);

                    if(DateUtils.isAfterDay(t2.getTxnDate(), t.getTxnDate()) &&
                            DateUtils.isBeforeDay(t2.getTxnDate(), ed2)){
                        // A card statement counts as paid by any card bill payment in the window,
                        // whatever its amount.
                        if(("cc-estatement".equalsIgnoreCase(t.getMsgSubType()) ||
                        		"cc-statement".equalsIgnoreCase(t.getMsgSubType())) &&
                                "cc-bill-payment".equalsIgnoreCase(t2.getTxnType())){
                            billPaymentTxns.remove(index);
                            alreadyPaid = true;
                            billPaymentTxn = t2;
                            break;
                        }
                        //leeway for matching
                        double divf = amount%fraction;
                        double fixed = amount - divf;
                        double amount2 = t2.getAmount();
                        if(fixed<=amount2 && amount2<=fixed+fraction){
                            //found an existing payment
                            //use this as the payment entry rather then create one.
                            billPaymentTxns.remove(index);
                            alreadyPaid = true;
                            billPaymentTxn = t2;
                            break;
                        }
                    }
                }
            }
            index++;
        }
        if(!alreadyPaid){
            //search for statements or even bill payments

            List<UserTransaction> possiblePayments = new ArrayList<UserTransaction>();

            // Stored bill payments are searched from 20 days before the due date to 10 days after
            // it.
            Date sd = DateUtils.addDays(dueDate, -MAX_NUMBER_OF_DAYS_POST_DUE_DATE*2);
            Date ed = DateUtils.addDays(dueDate, MAX_NUMBER_OF_DAYS_POST_DUE_DATE);

            //bill can be paid before the due date.

            List<UserTransaction> creditCardPayments = utDao.getBillPaymentTransactions(sd, ed);
            for(UserTransaction t2:creditCardPayments) {
            	if(alertTxnsList.contains(t2.getId())){
            	}else{
                    double divf = amount%fraction;
                    double fixedLow = amount - divf;
                    double fixedHigh = fixedLow+fraction;
                    //fall back to the vendor, then the receiver name
                    String key = t2.getMerchantName();
                    // The name falls back from merchant to vendor to receiver, and is lowercased
                    // for the case-sensitive checks below.
                    if(key==null || key.length()==0 || key.equalsIgnoreCase("unknown")){
                        key = t2.getVendor();
                    }
                    if(key==null || key.length()==0 || key.equalsIgnoreCase("unknown")){
                        key = t2.getReceiverName();
                    }
                    if(key==null){
                        key="";
                    }else{
                        key = key.toLowerCase();
                    }
                    boolean match = (key.length()>0 && biller.getNormalizedName().contains(key)) || 
                    key.contains(biller.getNormalizedName()) || 
                    stripMatch(biller.getNormalizedName(), key);

                    // A name match needs the amount inside the band. No name needs the exact
                    // amount. Otherwise the name must be within a Levenshtein distance of one
                    // fifth of the biller name's length (2 for 12 letters) and the amount must be
                    // exact.
                    if(match){
                        if(fixedLow<=t2.getAmount() && t2.getAmount()<=fixedHigh){
                            possiblePayments.add(t2);
                        }
                    }else if(key.length()==0){
                        if(amount==t2.getAmount()){
                            possiblePayments.add(t2);
                        }
                    }else {
                        int d = StringUtils.getLevenshteinDistance(biller.getNormalizedName(), key);
                        if (d <= (biller.getNormalizedName().length() / 5)) {
                            if(amount==t2.getAmount()){
                                possiblePayments.add(t2);
                            }
                        }
                    }
                }
            }
            if(!alreadyPaid){
                //there could be several txns for the same merchant
                //we pick the one closest in amount to the amount due
                if(possiblePayments.size()>0) {
                    // The candidate closest in amount wins. Example: due 500, candidates 480 and
                    // 510, gives 510. A candidate must differ by less than the full amount. The
                    // due is marked paid even if none qualifies, and then no payment is linked.
                    double df = amount;
                    for (UserTransaction p : possiblePayments) {
                        double db = Math.abs(amount - p.getAmount());
                        if (db < df) {
                            df = db;
                            billPaymentTxn = p;
                        }
                    }
                    alreadyPaid = true;
                }
            }
        }

        boolean doNotAddAlert = false;
        String key = billerName+"-"+merchantAccountId;
        List<UserAlert> alerts = alertsMap.get(key);
        // An alert with the same key and due date means the due is already tracked. Without that
        // key, any key starting with the biller name counts when its amount lies within floor to
        // ceiling (99.4 allows 99 to 100).
        if(alerts!=null){
            for(UserAlert alert:alerts){
                Date dd = alert.getActionByDate();
                if(dueDate.equals(dd)){
                    doNotAddAlert = true;
                    break;
                }
            }
        }else{
            Set<String> keys = alertsMap.keySet();
            for(String key2:keys){
                if(key2.toLowerCase().startsWith(billerName.toLowerCase())){
                    alerts = alertsMap.get(key2);
                    for(UserAlert alert:alerts){
                        Date dd = alert.getActionByDate();
                        if(dueDate.equals(dd)){
                            if(amount<Math.floor(alert.getAmount()) ||
                                    amount>Math.ceil(alert.getAmount())){
                            }else{
                                doNotAddAlert = true;
                                break;
                            }
                        }
                    }
                    if(doNotAddAlert){
                        break;
                    }
                }
            }
        }
        if(!doNotAddAlert){
            UserAlert alert = newAlert(t, biller);
            // The in-memory map holds only unpaid alerts, so a closed alert for this key and date
            // may still exist in storage. If it does, this due is treated as paid.
            UserAlert alert2 = alertDao.getAlert(alert.getKey(), alert.getActionByDate());
            if(alert2!=null){
                if(alreadyPaid){
                    //link the existing payment to the alert
                    if(billPaymentTxn !=null){
                        alert2.setOffTransactionId(billPaymentTxn.getId());
                        billPaymentTxn.setBillPaymentId(alert2.getId());
                        utDao.update(billPaymentTxn);
                    }
                    alert2.setStatus(0);
                }else if(alert2.getStatus()==0){
                    alreadyPaid = true;
                }
                alertDao.update(alert2);
            }else{
                if(alreadyPaid){
                    //link the existing payment to the alert
                    if(billPaymentTxn !=null){
                        alert.setOffTransactionId(billPaymentTxn.getId());
                    }
                    alert.setStatus(0);
                }
                // Created first so that its id is available for the payment link that follows.
                alertDao.create(alert);
                if(alreadyPaid && billPaymentTxn !=null){
                    billPaymentTxn.setBillPaymentId(alert.getId());
                    utDao.update(billPaymentTxn);
                }
                alert2 = alert;
            }
            // Indexed so that later dues in the same run see it when checking for duplicates.
            alerts = alertsMap.get(key);
            if(alerts==null){
                alerts = new ArrayList<UserAlert>();
                alertsMap.put(key, alerts);
            }
            alerts.add(alert2);
            if(alreadyPaid==false){
                UserTransaction pending = new UserTransaction();
                // This id form lets processPaymentConfirmation find and remove the placeholder
                // once the bill is paid. The placeholder is dated on the due date.
                pending.setMsgId("mvbill-"+alert2.getKey()+"-"+alert2.getActionByDate().getTime());
                pending.setMsgType("debit-transaction");
                pending.setMsgSubType("expense-pending");
                pending.setTxnType("billpay");
                pending.setPaymentType("unknown");
                pending.setAmount(amount);
                Category cat = DataCache.getInstance(this).getCategoryMapByType("expense").get("bills/utilities");
                if(cat!=null){
                	pending.setCategoryId(cat.getCategoryId());
                }
                pending.setMerchantName(billerName);
                pending.setMerchantAccountId(t.getMerchantAccountId());
                pending.setReceiverName(billerName);
                pending.setReceiverAccountId(t.getMerchantAccountId());
                pending.setCategoryId(t.getCategoryId());
                pending.setSubCategoryId(t.getSubCategoryId());

                pending.setUserId(getUser().getId());
                pending.setDate(dueDate);
                pending.setTxnDate(dueDate);
                pending.setDueDate(dueDate);
                // Created only when no transaction has this id yet, so repeated runs add no
                // duplicate.
                UserTransaction t2 = utDao.getByMsgId(pending.getMsgId());
                
                if(t2==null){
                	utDao.create(pending);
                }else{
                	alertDao.update(alert2);
                }
            }
        }
	}

	/**
	 * Removes billing words and non-letters from both names, then matches when either result
	 * contains the other. Example: "acme credit card" and "acme bill pay" both become "acme". Two
	 * empty results never match.
	 */
	private boolean stripMatch(String a,String b){
		boolean match = false;
		if(a!=null && b != null){
			a = a.replaceAll("credit", "");
			a = a.replaceAll("card","");
			a = a.replaceAll("bill","");
			a = a.replaceAll("payment","");
			a = a.replaceAll("pay","");
			a = a.replaceAll("due", "");
			a = a.replaceAll("[^a-z]","");
			b = b.replaceAll("[^a-z]","");
			b = b.replaceAll("card","");
			b = b.replaceAll("bill","");
			b = b.replaceAll("payment","");
			b = b.replaceAll("pay","");
			b = b.replaceAll("due", "");
			b = b.replaceAll("credit","");
			if(a.length()>0 && b.length()>0) {
				if (a.contains(b)) {
					match = true;
				}else if(b.contains(a)) {
					match = true;
				}
			}
		}
		return match;
	}
	/**
	 * Builds an unpaid alert keyed by normalized name and account suffix, with "unknown" standing
	 * in for either. The due transaction becomes its on-transaction, and its amount falls back to
	 * the total due when the transaction amount is zero or less.
	 */
	private UserAlert newAlert(UserTransaction t, Biller biller){
		UserAlert a;
		String merchantName = null;
		String billerName = "unknown";
		String merchantAccountId = null;
		double amount =0;
		if(biller!=null){
			merchantName = biller.getNormalizedName();
		}
		if(merchantName==null || merchantName.length()==0){
			merchantName = "unknown";
		}
		merchantAccountId = getMerchantAccountId(t);
		if(merchantAccountId==null || merchantAccountId.length()==0){
			merchantAccountId = "unknown";
		}
		
		billerName = merchantName+"-"+merchantAccountId;	
		amount = t.getAmount();
		if(amount<=0){
			amount = t.getTotAmountDue();	
		}
		a = new UserAlert();
		a.setType("bills");
		a.setMerchantName(biller !=null? biller.getName(): t.getMerchantName());
		a.setMerchantAccountId(merchantAccountId);
		a.setStatus(1);
		a.setUserId(getUser().getId());
		a.setActionByDate(t.getDueDate());
		a.setKey(billerName);
		a.setOnTransactionId(t.getId());
		a.setAmount(amount);
		a.setTotalAmount(t.getTotAmountDue());
		a.setMinAmount(t.getMinAmountDue());
		a.setBegDate(t.getDate());
		if(biller!=null){
			a.setBillerId(biller.getId());
		}
		return a;
	}

	/**
	 * Checks debit transactions not yet linked to a bill payment for hints that they pay a bill.
	 * The list of transactions is currently empty, so this has no effect.
	 */
	public void xxx(){
		try{
			List<UserTransaction> txnsModified = new ArrayList<UserTransaction>();
			
			for(UserTransaction txn:txnsModified) {
				if("debit-transaction".equalsIgnoreCase(txn.getMsgType()) && txn.getBillPaymentId()<=0) {
					String txnType = txn.getTxnType();
					String categoryName = DataCache.getInstance(this).getCategoryName(txn.getCategoryId());
					if(categoryName!=null){
						categoryName=categoryName.toLowerCase();
					}else{
						categoryName="";
					}
					String vendor = txn.getVendor();
					if(vendor!=null){
						vendor=vendor.toLowerCase();
					}else{
						vendor="";
					}

					String merchantName = txn.getMerchantName();
					if(merchantName!=null){
						merchantName=merchantName.toLowerCase();
					}else{
						merchantName="";
					}
					String receiverName = txn.getReceiverName();
					if(receiverName!=null){
						receiverName=receiverName.toLowerCase();
					}else{
						receiverName="";
					}
					if("billpay".equalsIgnoreCase(txnType) || categoryName.contains("bills") || 
							(vendor.contains("bill")&&vendor.contains("pay")) || 
							(vendor.contains("credit")&&vendor.contains("card")) || 
							(merchantName.contains("bill")&&merchantName.contains("pay")) || 
							(merchantName.contains("credit")&&merchantName.contains("card")) || 
							(receiverName.contains("bill")&&receiverName.contains("pay")) || 
							(receiverName.contains("credit")&&receiverName.contains("card"))){
					}
					
				}
			}
		}catch(Exception e){
		}
	}
}
