/*
 * Runs a one-time data migration in stages. First it loads four bundled JSON arrays through
 * CryptoUtil and upserts biller types, payment templates, billers and banks. Then it turns each
 * stored user alert into a user biller and a user bill, and finally renames bank and card account
 * ids to a bank-code form. Each stage has its own try block, so a failing stage is logged and the
 * next one still runs. The biller type map and the static billers array loaded early are shared
 * with the alert stage, which is why the imports must come first.
 */
package com.branevex.patch;

import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.BankDao;
import com.branevex.db.BillerDao;
import com.branevex.db.BillerTypeDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.CryptoUtil;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatcherV32 extends BasePatcher {
	public static final String TAG = "PatcherV32";

	@Override
	public void apply() {
		try {
			// The inherited connectionSource field is assigned here, so every DAO created below
			// works on the same connection source.
			connectionSource = getConnection();
			
			UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
			UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
			UserAlertDao userAlertDao = DaoFactory.getUserAlertDao(connectionSource);
			
			// Keyed by biller type id. If biller_type.json fails to load, the map stays empty and
			// getBillerTypeId finds no known types, so every alert falls back to id 0.
			SparseArray<BillerType> billerTypesMap = new SparseArray<BillerType>();

			//insert the biller type data
			try {
				BillerType[] billerTypes = CryptoUtil.loadObject(getStorage(), "biller_type.json", BillerType[].class);
				if (billerTypes != null) {
					BillerTypeDao billerTypeDao = DaoFactory.getBillerTypeDao(connectionSource);
					for (BillerType billerType : billerTypes) {
						billerTypeDao.createOrUpdate(billerType);
						// getBillerTypeId only counts a listed type id if it is present in this
						// map.
						billerTypesMap.put(billerType.getId(), billerType);
					}
				}
			} catch (Exception e) {
				Log.e(TAG,"error importing billers type Json",e);
			}

			// insert payment templates
			try {
				PaymentTemplate[] paymentTemplates = CryptoUtil.loadObject(getStorage(), "payment_templates.json", PaymentTemplate[].class);
				if (paymentTemplates != null) {
					PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
					for (PaymentTemplate template : paymentTemplates) {
						paymentTemplateDao.createOrUpdate(template);
					}
				}
			} catch (Exception e) {
				Log.e(TAG,"error importing payment templates Json",e);
			}

			//insert the static billers data
			Biller[] staticBillers = null;
			// staticBillers stays null if billers.json is absent or fails to load. The alert
			// migration below then gives every alert biller type 0.
			try {
				staticBillers = CryptoUtil.loadObject(getStorage(), "billers.json", Biller[].class);
				if (staticBillers != null) {
					BillerDao billerDao = DaoFactory.getBillerDao(connectionSource);
					for (Biller biller : staticBillers) {
						billerDao.createOrUpdate(biller);
					}
				}
			} catch (Exception e) {
				Log.e(TAG,"error importing billers Json",e);
			}

			//insert the static banks data
			try {
				BankDao bankDao = DaoFactory.getBankDao(connectionSource);
				Bank[] banks = CryptoUtil.loadObject(getStorage(), "banks.json", Bank[].class);

				if (banks != null) {
					for (Bank bank : banks) {
						bankDao.createOrUpdate(bank);
					}
				}
			} catch (Exception e) {
				Log.e(TAG,"error importing banks Json",e);
			}

			try {
				List<UserAlert> alerts = userAlertDao.queryForAll();
				if (alerts.size() > 0) {
					UserBillDao userBillDao = DaoFactory.getUserBillDao(connectionSource);
					UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
					// Credit-card accounts are loaded once, before the loop, and reused for every
					// alert that createUserBiller links to a card.
					List<UserAccount> creditCardAccounts =  userAccountDao.queryForEq("type", "credit-card");
					
					// For each alert: attach its on-transaction, pick a biller type, then find or
					// create the user biller. A bill is created only when a biller came back.
					for (UserAlert alert : alerts) {
						// If no transaction has this id, the alert has no on-transaction, and
						// createUserBiller falls back to the alert's own merchant account id for
						// billerAccountId1.
						UserTransaction txn = userTransactionDao.queryForId(alert.getOnTransactionId());
						alert.setOnTransaction(txn);
						int billerTypeId = getBillerTypeId(alert, staticBillers, billerTypesMap);
						UserBiller biller = createUserBiller(alert, billerTypeId, userBillerDao, creditCardAccounts);
						if( biller != null ) {
							createUserBill(alert, biller, userBillDao);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG,"error migrating the user alert to user biller/bill",e);
			}
			
			// The account id repair has its own try block, so its failure is logged separately and
			// does not undo the earlier stages.
			try {
				//fix the user account issues
				fixUserAccounts(userAccountDao, userTransactionDao);
			} catch (Exception e) {
				Log.e(TAG,"error fixing the account id",e);
			}
		} catch (Exception e) {
			Log.e(TAG,"error running the PatcherV32",e);
		}
	}

	/**
	 * Scans every static biller whose id equals the alert's biller id, ignoring case. Exactly one
	 * listed type id that is present in the map yields that id; two or more known ids, or none,
	 * leave 0. Example: "3,7" with both known sets id 3 (count 1), then 7 (count 2), which resets
	 * id to 0 and stops. A non-numeric key makes parseInt throw, and that exception ends the whole
	 * alert loop in apply.
	 */
	private int getBillerTypeId(UserAlert alert, Biller[] staticBillers, SparseArray<BillerType> billerTypesMap) {
		int id = 0;
		for(Biller biller:(staticBillers != null ? staticBillers : new Biller[0])) {
			if( alert.getBillerId().equalsIgnoreCase(biller.getId())) {
				String billerTypeIds = biller.getBillTypeIds();
				if( StringUtils.isNotEmpty(billerTypeIds)) { 
					String[] idKeys = billerTypeIds.split(",");
					int count = 0;
					for(String key:idKeys) {
						if(StringUtils.isNotEmpty(key)) {
							BillerType billerType = billerTypesMap.get(Integer.parseInt(key));
							if(billerType != null) {
								id = billerType.getId();
                                count++;
                                if(count > 1) {
                                    // do not consider other biller types, 0 for "other" biller
                                    id = 0;
                                    break;
                                }
							}
						}
					}
				}
			}
		}		
		// The chosen id is looked up in DataCache by its decimal string, and the returned value is
		// the cached type's id.
		BillerType billerType=DataCache.getInstance(context,true).getBillerType(String.valueOf(id));
		return billerType.getId();
	}
	
	/**
	 * Copies the alert's fields into a new bill that reuses the alert's id and points at the given
	 * biller. The user id falls back to the current user when the alert has none. Exceptions are
	 * printed and swallowed, so one failing bill does not stop the loop in apply.
	 */
	private void createUserBill(UserAlert alert, UserBiller userBiller, UserBillDao billDao) {
		try {
			if(alert != null && userBiller != null) {
				UserBill userBill = new UserBill();
				userBill.setId(alert.getId());
				userBill.setUserBillerId(userBiller.getId());
				userBill.setStatus(alert.getStatus());
				if( StringUtils.isNotEmpty(alert.getUserId()))
					userBill.setUserId(alert.getUserId());
				else
					userBill.setUserId(getUser().getId());
				
				userBill.setBillName(alert.getMerchantName());
				userBill.setBillAccountId(alert.getMerchantAccountId());
				userBill.setBillDate(alert.getBegDate());
				userBill.setDueDate(alert.getActionByDate());
				userBill.setTotalAmount(alert.getTotalAmount());
				userBill.setMinAmount(alert.getMinAmount());
				userBill.setDebitTxnList(alert.getDebitTxnList());
				userBill.setOnTransactionId(alert.getOnTransactionId());
				userBill.setOffTransactionId(alert.getOffTransactionId());
				userBill.setSystemGenerated(false);
				userBill.setDateCreated(alert.getDateCreated());
				userBill.setDateModified(new Date());
				
				billDao.create(userBill);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Looks up existing billers by the alert's key and returns the first match, so alerts that
	 * share a key also share one biller. Otherwise it builds a new monthly personal biller, stores
	 * it with createOrUpdate and returns it. It returns null only when the alert is null.
	 */
	private UserBiller createUserBiller(UserAlert alert, int billerTypeId, UserBillerDao userBillerDao, List<UserAccount> creditCardAccounts) {
		UserBiller biller = null;
		try {
			if(alert != null) {
				String key = alert.getKey();
				String alertName =  alert.getMerchantName();
				String merchantAccountId = alert.getMerchantAccountId();
				// billerAccountId1 prefers the on-transaction's merchant account id when that is
				// non-empty; otherwise it keeps the alert's value.
				String billerAccountId1 = merchantAccountId;
				UserTransaction ontransaction = alert.getOnTransaction();
				if( ontransaction != null && StringUtils.isNotEmpty(ontransaction.getMerchantAccountId())) { 
					billerAccountId1 = ontransaction.getMerchantAccountId();
				}
				
				try {
					// A failed lookup is printed and treated as no match, so a new biller is
					// built.
					List<UserBiller> userBillers = userBillerDao.getUserBillerByKey(key);
					if( userBillers != null && userBillers.size() > 0) {
						return userBillers.get(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				biller = new UserBiller();
				biller.setBillerKey(key);
				biller.setActive(true);
				// An account is linked only when the key or the merchant name contains "credit
				// card" in any case. The link goes to the first card account whose id ends with
				// the merchant account id; for example, "1234" matches an id "ABC-x1234".
				if(creditCardAccounts != null && creditCardAccounts.size() >0) {
					if( (StringUtils.isNotEmpty(key) && key.toLowerCase().contains("credit card")) || 
						(StringUtils.isNotEmpty(alertName)) && alertName.toLowerCase().contains("credit card") ) {
						for(UserAccount creditCardAccount:creditCardAccounts) {
							if( merchantAccountId != null && creditCardAccount.getId().endsWith(merchantAccountId)) {
								biller.setAccountId(creditCardAccount.getId());
								break;
							}
						}
					}
				}
				if( StringUtils.isNotEmpty(alert.getUserId()))
					biller.setUserId(alert.getUserId());
				else
					biller.setUserId(getUser().getId());
				
				biller.setBillerId(alert.getBillerId());
				biller.setBillerName(alertName);
				biller.setSystemLabel("personal");
				biller.setBillerAccountId(merchantAccountId);
				biller.setBillerAccountId1(billerAccountId1);
				biller.setBillerTypeId(billerTypeId);
				biller.setBillCycle(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName());
				Date actionBy = alert.getActionByDate();
				if( actionBy != null) {
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(actionBy);
					// Calendar.MONTH is zero-based, so January is stored as 0. Month and day are
					// read in the default time zone.
					biller.setDueMonth(calendar.get(Calendar.MONTH));
					biller.setDueDay(calendar.get(Calendar.DAY_OF_MONTH));
				}
				biller.setAmountDue(alert.getAmount());

				biller.setDateCreated(alert.getDateCreated());
				biller.setDateModified(new Date());
				userBillerDao.createOrUpdate(biller);
			} 
		} catch(Exception e){
			e.printStackTrace();
		}
		return biller;
	}

    /**
     * For each bank, debit-card or credit-card account whose bank id is found in DataCache, this
     * rebuilds the expected id: the uppercased bank code (or the bank name's letters), a dash,
     * then "x" plus a four-character suffix. A mismatched account is renamed, or deleted if the
     * expected id is already taken. In both cases its transactions are moved to the new id.
     */
    public void fixUserAccounts(UserAccountDao userAccountDao, UserTransactionDao userTransactionDao) throws SQLException{
    	List<UserAccount> accounts = userAccountDao.queryForAll();
    	// Lets the loop detect id collisions in memory, without querying the database.
    	Map<String,UserAccount> accountMap = new HashMap<String,UserAccount>();
    	for(UserAccount account:accounts) {
    		accountMap.put(account.getId(),account);    	
    	}
    	
    	for (UserAccount account:accounts)
    	{
    		if("bank".equalsIgnoreCase(account.getType()) || 
                "debit-card".equalsIgnoreCase(account.getType()) || 
                "credit-card".equalsIgnoreCase(account.getType())) {
    			Bank bank = DataCache.getInstance(context).getBanksById().get(account.getBankId());
    			if( bank != null) {
		    		String oldAccountId=account.getId();
		    		// Only the last four characters of the old id are cleaned. An id shorter than
		    		// four characters makes substring throw, which ends this method and is logged
		    		// by apply.
		    		String suffix = Utils.cleanAccountIdString(account.getId().substring((account.getId().length()-4)));
		    		
		    		// Example: a suffix "X567" becomes "567", is padded to "x567" and then
		    		// prefixed to "xx567"; a suffix "1234" becomes "x1234".
		    		suffix = suffix.replaceAll("[xX]+","");
		            if(suffix.length() > 4){
		            	suffix = suffix.substring(suffix.length()-4);
		            }
		    		
		    		while(suffix.length()<4){
		    			suffix="x"+suffix;
		    		}
		    		suffix = "x"+suffix;
		    		
		    		String newAccountId;
		    		if (StringUtils.isNotEmpty(bank.getBankCode())) {
	    				newAccountId = bank.getBankCode().toUpperCase() + "-" + suffix;
		    		} else {
		    			// Without a bank code, everything except letters is removed from the
		    			// uppercased name, so "Town Bank 2" becomes "TOWNBANK".
		    			newAccountId = bank.getName().toUpperCase().replaceAll("[^a-zA-Z]+", "") + "-" + suffix;
		    		}
		    		
		    		// The comparison ignores case, so ids that differ only in case are left alone.
		    		if(!newAccountId.equalsIgnoreCase(oldAccountId)) {
		    			Log.e(TAG,"found an account with wrong generated id: "+ oldAccountId + " (should have been: " + newAccountId + ")");
		    			 
		    			// accountMap holds the ids as loaded at the start, plus the new ids of
		    			// renames made earlier in this loop.
		    			UserAccount newAccount = accountMap.get(newAccountId);
		    			if( newAccount == null ) {
		    				// no account with the correct account id exists, update the id for this account
		    				 accountMap.put(newAccountId, account);
		    				 userAccountDao.updateAccountId(oldAccountId, newAccountId, bank.getName(), false);    		
		    			} else {
		    				// an account with the new/correct account id already exists
		    				 userAccountDao.delete(account);
		    			}
		    			
		    			// update the account on all the user transactions
		    			userTransactionDao.updateAccountIdForTransactions(oldAccountId, newAccountId, bank.getName());
		    		
		    		}
    			}
    		}
    	}
    }
}
