/*
 * Runs four repair steps, each in its own try so one failing does not stop the next. The first
 * fixes the names and the debit-card parent links of accounts under one fixed bank id, and renames
 * accounts whose id starts with a fixed word. The second reloads payment templates from a stored
 * JSON file. The third moves forward by a year any transaction date that lies well before its
 * creation date. The fourth removes users with an empty id when more than one user exists. The
 * account step first indexes bank-type accounts by id, so a debit card is re-pointed only to a
 * parent that exists.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.CryptoUtil;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

// fix SBI Debit card parent account is set incorrectly
public class PatcherV43 extends BasePatcher {
    public static final String TAG = "PatcherV43";

    @Override
    public void apply() {
        try {
            final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);

            try {
                // Accounts with this bank id get their names fixed and their parent links checked;
                // every other account is checked for the id rename in the else branch.
                final String sbiGroupBankId = "2c9f8ce54ceb6c69014cef3a18286a60";
                List<UserAccount> allAccounts = userAccountDao.queryForAll();
                // Index of bank-type accounts by their ids as read, built before any change and
                // used to check that a rewritten parent id exists.
                Map<String,UserAccount> accountsMap = new HashMap<String,UserAccount>();
                for(UserAccount userAccount : allAccounts) {
                    if("bank".equalsIgnoreCase(userAccount.getType())) {
                        accountsMap.put(userAccount.getId(), userAccount);
                    }
                }


                for(UserAccount userAccount : allAccounts) {
                    if(sbiGroupBankId.equals(userAccount.getBankId())) {

                        // fix bank name and parent account
                       try {
                            // Both names are overwritten on every account of this bank, so each
                            // such account is saved below even when its parent link is untouched.
                            userAccount.setName("SBI Group");
                            userAccount.setBankName("SBI Group");

                            final String parentAccountId = userAccount.getParentAccountId();
                            // Only debit cards whose non-empty parent id does not already start
                            // with the prefix, compared in upper case, are re-pointed.
                            if("debit-card".equalsIgnoreCase(userAccount.getType())
                                    && StringUtils.isNotEmpty(parentAccountId)
                                    && !parentAccountId.toUpperCase().startsWith("SBIG")) {

                                // Prefix plus everything after the first four characters, e.g.
                                // parent "ABCD9876" becomes the prefix plus "9876"; a parent id
                                // shorter than four characters throws, and the catch below leaves
                                // this account unsaved.
                                String newParentAccountId = "SBIG"+parentAccountId.substring(4);
                                // The new parent is kept only if a bank account with that id was
                                // present when the map was built; otherwise the link is cleared.
                                if(accountsMap.containsKey(newParentAccountId)) {
                                    userAccount.setParentAccountId(newParentAccountId);
                                } else {
                                    // reset the parent id to remove the dependency
                                    userAccount.setParentAccountId(null);
                                }

                            }

                           userAccount.setSynced(false);
                           userAccountDao.update(userAccount);

                       } catch(Exception e) {
                           // A failure affects only this account, and the loop goes on to the
                           // next.
                           e.printStackTrace();
                       }

                    } else {
                        String accountId = userAccount.getId();
                        // Only non-empty ids whose upper-cased form starts with the fixed word are
                        // renamed.
                        if(StringUtils.isNotEmpty(accountId) && accountId.toUpperCase().startsWith("TEACHER")) {
                            try {
                                // Fixed prefix plus the id's last six characters, e.g. an id
                                // ending in "123456" becomes the prefix plus "123456"; the id
                                // starts with a seven-letter word, so it always has six characters
                                // to take.
                                String newAccountId = "TMBL"+accountId.substring(accountId.length() - 6);
                                // The account, its billers and its transactions are moved to the
                                // new id in that order; a failure is printed and only this account
                                // is skipped.
                                userAccountDao.updateAccountId(accountId, newAccountId, "TMB", true);
                                userBillerDao.updateAccountIdForUserBiller(accountId, newAccountId);
                                userTransactionDao.updateAccountIdForTransactions(accountId, newAccountId, "TMB");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error migrating SBI Group debit accounts", e);
            }

            try {
                // reload payment templates
                PaymentTemplate[] paymentTemplates = CryptoUtil.loadObject(getStorage(), "payment_templates.json", PaymentTemplate[].class);
                if (paymentTemplates != null) {
                    TableUtils.clearTable(connectionSource, PaymentTemplate.class);
                    PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
                    for (PaymentTemplate paymentTemplate : paymentTemplates) {
                        paymentTemplateDao.createOrUpdate(paymentTemplate);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing payment templates Json", e);
            }

            try {
                // move txn date 12 months ahead when it lies more than a month before the creation date
                userTransactionDao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws SQLException {

                        // Every transaction row is visited; getDate serves as the creation date
                        // and getTxnDate as the date that may be corrected.
                        for(final UserTransaction  userTransaction : userTransactionDao) {

                            final Date createdAt = userTransaction.getDate();
                            final Date txnDate = userTransaction.getTxnDate();

                            // A row is a candidate only when it was created on a later day than
                            // its transaction date plus one month.
                            if(DateUtils.isAfterDay(createdAt, DateUtils.addMonths(txnDate, 1))) {

                                // Limit for the shifted date: creation plus 30 days. With the
                                // transaction on day 0, the shifted date falls near day 365. If
                                // the row was created on day 340, the limit is day 370, so the new
                                // date is applied. If it was created on day 300, the limit is day
                                // 330, and the row is left unchanged.
                                final Date updatedTxnDate = DateUtils.addDays(createdAt,30);
                                Date updatedDate = DateUtils.addMonths(txnDate, 12);
                                // The shifted date is applied only if it does not fall on a later
                                // day than that limit, and the row is then marked unsynced and
                                // saved.
                                if(!DateUtils.isAfterDay(updatedDate, updatedTxnDate)) {
                                    userTransaction.setTxnDate(updatedDate);
                                    userTransaction.setSynced(false);
                                    userTransactionDao.update(userTransaction);
                                }
                            }
                        }

                        return null;
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "error fixing date issue in transactions", e);
            }


            try {
                // delete users with empty id when more than one user exists
                UserDao userDao = DaoFactory.getUserDao(connectionSource);
                List<User> users = userDao.queryForAll();
                // Deletion runs only with at least two users, so a lone user with an empty id is
                // kept.
                if(users.size() > 1) {
                    for(User user : users) {
                        if(StringUtils.isEmpty(user.getId())) {
                            userDao.delete(user);
                        }
                    }
                }

            } catch(Exception e) {
                Log.e(TAG, "error deleting user with null id", e);
            }

        } catch(Exception e) {
            Log.e(TAG, "error running the PatcherV43", e);
        }
    }
}
