/*
 * Finds pairs of accounts that share a bank id and the last three characters of their id, skipping
 * accounts of type "user" and those with an empty bank id. A pair is merged when exactly one of
 * the two ids has a digit as its fourth character from the end, and the account with the digit is
 * kept. Accounts are grouped in a map keyed by bank id and suffix, and only groups of exactly two
 * are considered. After each merge, billers and transactions are moved from the dropped id to the
 * kept one. Any exception ends the whole patch with a log entry.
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

public class PatcherV46 extends BasePatcher {
    public static final String TAG = "PatcherV46";

    @Override
    public void apply() {
        try {
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            List<UserAccount> userAccounts = userAccountDao.queryForAll();
            if(!userAccounts.isEmpty()) {

                // group the accounts by bank-id and last 3 characters of account id
                Map<String,List<UserAccount>> resultMap = new HashMap<String,List<UserAccount>>();
                for(UserAccount userAccount : userAccounts) {

                    String bankId = userAccount.getBankId();
                    if(!StringUtils.isEmpty(bankId) && !"user".equalsIgnoreCase(userAccount.getType())) {
                        // The key joins the bank id and the id's last three characters, e.g. bank
                        // "B1" with ids "AC1234" and "ACX234" gives "B1__234" for both; an id
                        // shorter than three characters throws and ends the patch.
                        String key = bankId+"__"+userAccount.getId().substring(userAccount.getId().length() - 3);
                        List<UserAccount> result = resultMap.get(key);
                        if(result == null) {
                            result = new ArrayList<UserAccount>();
                            resultMap.put(key, result);
                        }
                        result.add(userAccount);
                    }

                }

                for(String key : resultMap.keySet()) {

                    List<UserAccount> accountsList = resultMap.get(key);
                    // A group with a single account has nothing to merge, and groups of three or
                    // more are skipped.
                    if(accountsList.size() > 1) {
                        // try to merge the accounts if the 4th character from the end is a digit in one id and not in the other
                        if(accountsList.size() == 2) {
                            UserAccount account1 = accountsList.get(0);
                            UserAccount account2 = accountsList.get(1);

                            String id1 = account1.getId();
                            String id2 = account2.getId();

                            // Takes the fourth character from the end, e.g. "1" in "AC1234" and
                            // "X" in "ACX234"; an id of exactly three characters throws here.
                            String sub1 = id1.substring(id1.length() - 4, id1.length() - 3);
                            String sub2 = id2.substring(id2.length() - 4, id2.length() - 3);

                            boolean sub1Digit = sub1.matches("[0-9]");
                            boolean sub2Digit = sub2.matches("[0-9]");

                            // XOR is true only when exactly one of the two characters is a digit;
                            // in the example, "AC1234" is the target and "ACX234" the source.
                            if(sub1Digit ^ sub2Digit) {
                                // merge only one digit and other char.
                                UserAccount target = sub1Digit ? account1 : account2;
                                UserAccount source = sub1Digit ? account2 : account1;
                                // mergeAccounts takes the source id first, then the target id;
                                // billers and transactions are then moved to the target id.
                                userAccountDao.mergeAccounts(source.getId(), target.getId());

                                // migrate the biller and transactions directly
                                final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
                                final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);

                                userBillerDao.updateAccountIdForUserBiller(source.getId(), target.getId());
                                // Null is passed where the other migrations pass a bank name.
                                userTransactionDao.updateAccountIdForTransactions(source.getId(), target.getId(), null);

                            }
                        }

                    }
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV46", e);
        }
    }
}
