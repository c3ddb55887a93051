/*
 * Merges duplicate bank accounts. Accounts with a bank id and a type other than "user" are grouped
 * by bank id plus the last three id characters. In a group of exactly two where only one id has a
 * digit fourth from the end, that account is merged into the other, along with its billers and
 * transactions. One catch covers the whole run, so any exception stops all later merges.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This applies the V53 patch over the database.
 * 
 */
public class PatcherV53 extends BasePatcher {
	public static final String TAG = "PatcherV53";

	@Override
	public void apply() {

		try {
			UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource) ;
			final List<UserAccount> accountList = userAccountDao.queryForAll();
			final Map<String, List<UserAccount>> tempMap = new HashMap<String, List<UserAccount>>();
			if(!accountList.isEmpty()) {
				for (UserAccount userAccount : accountList) {
					String bankId = userAccount.getBankId();
					if(!StringUtils.isEmpty(bankId)) {
						if(!"user".equalsIgnoreCase(userAccount.getType())) {
							// Key example: bank id "B1" and account id "ac9876" give "B1__876". An
							// id shorter than three characters throws here and ends the patch.
							String bankIdPrefix = bankId + "__"+userAccount.getId().substring(userAccount.getId().length()-3);
							List<UserAccount> uAccountList = tempMap.get(bankIdPrefix);
							if(uAccountList == null) {
								uAccountList = new ArrayList<UserAccount>();
								tempMap.put(bankIdPrefix, uAccountList);
							}
							uAccountList.add(userAccount);
						}
					}
				}
				
				Set<String> bankIds = tempMap.keySet();
				for (String bankIdP : bankIds) {
					List<UserAccount> uAccountList = tempMap.get(bankIdP);
					if((uAccountList.size()>1)&&(uAccountList.size() == 2)) {
						UserAccount account1 = uAccountList.get(0);
						UserAccount account2 = uAccountList.get(1);
						
						String len1 = account1.getId();
						String len2 = account2.getId();
						// These hold the fourth-last character. With ids "ac9876" and "acc876",
						// only the first is a digit, so "ac9876" becomes mergeFrom and "acc876"
						// becomes mergeInto.
						String x1 = len1.substring(len1.length()-4, len1.length()-3);
						String x2 = len2.substring(len2.length()-4, len2.length()-3);
						boolean n1 = x1.matches("[0-9]");
						boolean n2 = x2.matches("[0-9]");
						
						// When both characters are digits, or neither is, the pair is left
						// unmerged.
						if(n1 ^ n2) {
							String mergeFrom = n1 ? len1 : len2;
							String mergeInto = n2 ? len1 : len2;
							userAccountDao.mergeAccounts(mergeInto, mergeFrom);
							
							UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
							UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
							userBillerDao.updateAccountIdForUserBiller(mergeInto, mergeFrom);
							userTransactionDao.updateAccountIdForTransactions(mergeInto, mergeFrom,null);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error running the PatcherV53", e);
		}
	}

}
