/*
 * Repairs stored transactions and recomputes account balances in one pass. Accounts are loaded
 * into an id map, and the date of the transaction from getLastTxn is saved under the lpst
 * preference. Each transaction may then get a normalized sender address with a rewritten msg id, a
 * year matching its message year, and, when it is the first matching one with balance figures, may
 * set its account's balance. Changed transactions and all accounts are written in one batch at the
 * end, so a failure before that point writes nothing to either table.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV8 extends BasePatcher {
    public static final String TAG = "PatcherV8";

    @Override
    public void apply() {
        ConnectionSource cs = getConnection();
        if (cs != null) {
            try {
                final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(cs);
                final List<UserAccount> accounts = userAccountDao.queryForAll();
                // The map holds the same objects as accounts, so balance changes made through it
                // are the ones saved in the batch at the end.
                HashMap<String, UserAccount> map = new HashMap<String, UserAccount>();
                for (UserAccount account : accounts) {
                    map.put(account.getId(), account);
                }

                final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(cs);
                UserTransaction lastTxn = userTransactionDao.getLastTxn();
                if (lastTxn != null) {
                    long d = lastTxn.getDate().getTime();
                    Utils.putLong(context, "lpst", d);
                }
                final List<UserTransaction> txns = userTransactionDao.getAllTxns();
                final ArrayList<UserTransaction> updateTxns = new ArrayList<UserTransaction>();
                HashMap<String, Double> expectedBalance = new HashMap<String, Double>();
                for (UserTransaction txn : txns) {
                    boolean updateTxn = false;
                    String msg = txn.getMsg();
                    String msgTemplateId = txn.getMsgTemplateId();
                    // if txn has no templateId, fix its address
                    if (msg != null && msg.length() > 0 && (msgTemplateId == null || msgTemplateId.length() == 0)) {
                        String address = txn.getAddress();
                        if (address != null && address.length() > 0) {
                            // The original address is kept even when normalizing leaves it
                            // unchanged, but the transaction is queued for saving only when the
                            // address changes.
                            txn.setOriginalAddress(address);
                            String newAddress = Utils.getNormalizedAddress(address);
                            // The comparison ignores case, so a normalized address differing only
                            // in case leaves both address and msg id as they were.
                            if (!newAddress.equalsIgnoreCase(address)) {
                                txn.setAddress(newAddress);
                                String msgId = txn.getMsgId();
                                // The old address prefix is swapped for the new one: "AB-C-1000-7" with
                                // new address "XYZ" becomes "XYZ-1000-7", and "ABC--1000-7" becomes
                                // "XYZ--1000-7". An id not starting with the address keeps its last two
                                // parts; one with fewer than two parts throws and aborts the patch.
                                String[] parts = msgId.split("-");
                                String newMsgId = msgId.startsWith(address + "-") ? newAddress + msgId.substring(address.length())
                                        : newAddress + "-" + parts[parts.length - 2] + "-" + parts[parts.length - 1];
                                txn.setMsgId(newMsgId);
                                // The old msg id, not the new one, is recorded under
                                // txns_marked_for_delete.
                                Utils.markForDelete(getContext(),"txns_marked_for_delete", msgId);
                                updateTxn = true;
                            }
                        }
                    }
                    // fix the txn year
                    if (txn.getDate()!=null && txn.getTxnDate()!=null) {
                        int msgYear = DateUtils.getYear(txn.getDate());
                        int txnYear = DateUtils.getYear(txn.getTxnDate());
                        // Only the year is replaced; month, day and time stay. For a message dated
                        // in 2015 and a transaction date of 31 Dec 2014, the transaction date
                        // becomes 31 Dec 2015.
                        if (msgYear != txnYear) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(txn.getTxnDate());
                            cal.set(Calendar.YEAR,msgYear);
                            txn.setTxnDate(cal.getTime());
                            updateTxn = true;
                        }
                    }

                    // findAcc may return an account matched only by bank and id suffix, and that
                    // account then receives the balance.
                    final UserAccount associatedAcc = findAcc(txn, map);
                    // fix balance
                    if (associatedAcc != null) {
                        // Only the first transaction per matched account that carries balance figures
                        // sets the account. Later ones are skipped once an entry exists, and
                        // transactions with no figures do not claim the account.
                        Double expBal = expectedBalance.get(associatedAcc.getId());
                        if (expBal == null) {
                            // updateBalance changes the account objects in place; they reach the
                            // database only through the batch below.
                            if (updateBalance(map, associatedAcc, txn)) {
                                expectedBalance.put(associatedAcc.getId(), txn.getBalance());
                            }
                        }
                    }
                    // Balance changes alone do not queue a transaction, since they modify
                    // accounts, not transactions.
                    if (updateTxn)
                        updateTxns.add(txn);
                }

                // callBatchTasks runs all updates as one batch through the transaction DAO; every
                // account is rewritten, not only those whose balance changed.
                userTransactionDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (UserTransaction t : updateTxns) {
                            userTransactionDao.update(t);
                        }
                        for (UserAccount a : accounts) {
                            userAccountDao.update(a);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "error applying patch - venus124", e);
            }
        }
    }

    /**
     * Returns false only when balance, available limit, credit limit and outstanding are all zero.
     * For credit-card accounts, later rules overwrite earlier ones. With outstanding 300, credit
     * limit 1000 and available limit 700, the balance is set to -300, then current outstanding to
     * 700, then to 1000 - 300 = 700, then the balance to 700 - 1000 = -300. For other types, the
     * account and its parent, if the parent id is in the map, take the transaction balance and
     * date.
     */
    private boolean updateBalance(HashMap<String, UserAccount> map, UserAccount userAccount, UserTransaction txn) {
        if (txn.getBalance() == 0 && txn.getAvailableLimit() == 0 && txn.getCreditLimit() == 0 && txn.getOutstanding() == 0)
            return false; // no balance to apply, so just return
        if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
            if (txn.getOutstanding() != 0) {
                userAccount.setCurrentBalance(-1d * txn.getOutstanding());
            }
            if (txn.getAvailableLimit() != 0) {
                userAccount.setCurrentOutstanding((txn.getAvailableLimit()));
            }
            if (txn.getCreditLimit() != 0 && txn.getOutstanding() != 0) {
                userAccount.setCurrentOutstanding(txn.getCreditLimit() - txn.getOutstanding());
            }
            if (txn.getAvailableLimit() != 0 && txn.getCreditLimit() != 0) {
                userAccount.setCurrentBalance(txn.getAvailableLimit() - txn.getCreditLimit());
            }
        } else {
            userAccount.setCurrentBalance(txn.getBalance());
            String parentAccId = userAccount.getParentAccountId();
            UserAccount parentAcc = null;
            if (parentAccId != null) {
                parentAcc = map.get(parentAccId);
            }
            if (parentAcc != null) {
                parentAcc.setCurrentBalance(txn.getBalance());
                parentAcc.setDateCurrentUpdated(txn.getTxnDate());
            }
        }
        userAccount.setDateCurrentUpdated(txn.getTxnDate());
        return true;
    }

    // account by id, else the first account of the same bank whose id ends with the same 3 characters
    private UserAccount findAcc(UserTransaction txn, HashMap<String, UserAccount> accountMap) {
        String accountId = txn.getAccountId();
        // Transactions without an account id get no account and so no balance update.
        if (accountId == null || accountId.length() <= 0)
            return null;
        UserAccount account = accountMap.get(accountId);
        if (account == null) {
            for (UserAccount acc : accountMap.values()) {
                String bankName = acc.getBankName();
                acc.getType();
                if (bankName.equalsIgnoreCase(txn.getBankName())) {
                    // Both ids need at least three characters; a shorter one makes substring
                    // throw, which ends the whole patch in apply's catch. Candidates come in
                    // HashMap iteration order, which is unspecified, so with several same-bank
                    // suffix matches the one returned is not fixed.
                    String accSuffix = acc.getId().substring(acc.getId().length() - 3);
                    String txnAccSuffix = accountId.substring(accountId.length() - 3);
                    if (accSuffix.equalsIgnoreCase(txnAccSuffix)) {
                        return acc;
                    }
                }
            }
        }
        // Null when the id is absent from the map and no suffix match is found.
        return account;
    }

}
