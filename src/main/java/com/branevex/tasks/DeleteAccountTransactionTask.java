/*
 * Deletes one user transaction in the background and then closes the calling activity.
 * doInBackground runs deleteTransaction, which hands split transactions to SplitRemover, backs the
 * amount out of the account's adjusted totals, detaches the transaction from a linked bill's
 * payment fields, removes attached bill files from app storage, and finally flags the row as
 * deleted and passes its message id to Utils.markForDelete under the txns_marked_for_delete key.
 * onPostExecute then sets RESULT_OK and finishes the activity. Any exception stops the remaining
 * steps and is only logged.
 */
package com.branevex.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.AppStorage;
import com.branevex.utils.SplitRemover;
import com.branevex.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Will delete the single transaction that is passed in to it using constructor
 * <p/>
 * Exit will be done upon calling {@link #onPostExecute(Object)}
 *
 */
public final class DeleteAccountTransactionTask extends AsyncTask<Void, Void, Void> {

    /**
     * Subfolder, with a leading path separator, under the app storage directory that holds
     * attached bill files; deleteTransaction resolves each attached file name against it.
     */
    private static final String ATTACH_BILLS_DIR = File.separator + "attach_bills";
    /**
     * Package-private so DeleteAccountTransactionFinisher can call finish on it.
     */
    final BaseActivity activity;
    /**
     * Receives the transaction as the first step of deleteTransaction, before any database work,
     * so it holds it even when the delete fails.
     */
    List<UserTransaction> deletedTransactions = new ArrayList<UserTransaction>();
    private final UserTransaction transaction;
    private final TextView statusView;
    private final View progressView;

    @Override
    protected final Void doInBackground(Void[] params) {
        // Runs on a background thread; deleteTransaction returns null on every path, so
        // onPostExecute gets no result and no failure signal.
        return deleteTransaction();
    }

    @Override
    protected final void onPostExecute(Void result) {
        if (statusView != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            if (transaction == null || transaction.isUserCreated()) {
                statusView.setText("Transaction deleted successfully!");
            } else {
                statusView.setText("Error: Only user created transactions can be deleted");
            }
            activity.setResult(Activity.RESULT_OK);
            statusView.postDelayed(new DeleteAccountTransactionFinisher(this), 500L);
        } else {
            // Reports RESULT_OK whether or not deleteTransaction hit an exception, since the task
            // keeps no failure state.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    // the status and progress views are not used; the activity finishes right after the delete
    public DeleteAccountTransactionTask(BaseActivity activity, UserTransaction transaction, TextView statusView, View progressView) {
        this.activity = activity;
        this.transaction = transaction;
        this.statusView = null;
        this.progressView = null;
    }

    private Void deleteTransaction() {

        deletedTransactions.add(this.transaction);
        // With no connection nothing is changed, yet the activity still finishes with RESULT_OK.
        ConnectionSource connection = activity.getConnection();
        if (connection != null) {
            try {
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
                UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);

                // Only a transaction tied to split data has its splits removed, and SplitRemover
                // runs before the account and bill updates below.
                if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId())) {
                    SplitRemover.removeSplits(activity, connection, transaction);
                }

                String accountId = transaction.getAccountId();
                if (StringUtils.isNotEmpty(accountId)) {
                    UserAccount account = accountDao.queryForId(accountId);
                    // The balance is adjusted only when the account exists, has a current-update
                    // date and its canAdjustBalance accepts this transaction.
                    if (account != null && account.getDateCurrentUpdated() != null
                            && account.canAdjustBalance(transaction)) {
                        // Outgoing subtypes lower the adjusted debit by the amount, compared
                        // ignoring case: an adjusted debit of 500 and an expense of 120 give 380.
                        if ("expense".equalsIgnoreCase(transaction.getMsgSubType())
                                || "reimbursement".equalsIgnoreCase(
                                transaction.getMsgSubType())
                                || "transfer-out".equalsIgnoreCase(
                                transaction.getMsgSubType())) {
                            account.setAdjustedDebit(
                                    account.getAdjustedDebit() - transaction.getAmount());
                        } else if ("income".equalsIgnoreCase(transaction.getMsgSubType())
                                || "transfer-in".equalsIgnoreCase(
                                transaction.getMsgSubType())) {
                            // Incoming subtypes lower the adjusted credit the same way; any other
                            // subtype leaves both totals alone, though the account is still
                            // written back.
                            account.setAdjustedCredit(
                                    account.getAdjustedCredit() - transaction.getAmount());
                        }
                        accountDao.update(account);
                    }
                }

                // A bill payment id of zero or less means the transaction is not linked to a bill.
                if (transaction.getBillPaymentId() > 0) {
                    UserBillDao billDao = DaoFactory.getUserBillDao(connection);
                    UserBill bill = billDao.queryForId(transaction.getBillPaymentId());
                    if (bill != null) {
                        // Clears the bill's off transaction link only when it points to this
                        // transaction.
                        if (bill.getOffTransactionId() == transaction.getId()) {
                            bill.setOffTransactionId(0);
                        }
                        String debitTxnList = bill.getDebitTxnList();
                        if (StringUtils.isNotEmpty(debitTxnList)) {
                            if (debitTxnList.contains(",")) {
                                // This is a substring test, so it also matches inside a longer id;
                                // the loop then removes only entries exactly equal to the id.
                                // Example: list 12,15,18 with id 15 leaves 12 and 18, while id 5
                                // removes nothing and the same ids are saved back.
                                if (debitTxnList.contains(String.valueOf(transaction.getId()))) {
                                    List<String> debits = Utils.csvToList(debitTxnList);
                                    Iterator it = debits.iterator();
                                    while (it.hasNext()) {
                                        String debit = (String) it.next();
                                        if (debit.equalsIgnoreCase(
                                                String.valueOf(transaction.getId()))) {
                                            it.remove();
                                        }
                                    }

                                    // keep the remaining debits, or clear the list and reset the status when none are left
                                    if (!debits.isEmpty()) {
                                        bill.setDebitTxnList(Utils.convertToCsv(debits));
                                    } else {
                                        bill.setDebitTxnList(null);
                                        bill.setStatus(1);
                                    }
                                }
                            } else if (debitTxnList.trim().equalsIgnoreCase(
                                    String.valueOf(transaction.getId()))) {
                                // A list without a comma is cleared only when its one id is this
                                // transaction.
                                bill.setDebitTxnList(null);
                                bill.setStatus(1);
                            }
                        } else {
                            // An empty or null debit list sets the status to 1 without any id
                            // check.
                            bill.setStatus(1);
                        }
                        // The bill is written back even when none of its fields changed.
                        billDao.update(bill);
                    }
                }

                // code to delete physical files
                String filesPath = transaction.getAttachedBillPath();
                if (StringUtils.isNotEmpty(filesPath)) {
                    AppStorage appStorage = new AppStorage(activity);
                    File billsDir = appStorage.getStorageDir(ATTACH_BILLS_DIR, false);
                    if (billsDir != null) {
                        // The attached path is a comma-separated list of file names; only those
                        // that exist under the bills folder are deleted, and a null folder skips
                        // file removal.
                        List<String> files = Utils.csvToList(filesPath);
                        for (String file : files) {
                            File billFile = new File(billsDir, file);
                            if (billFile.exists()) {
                                billFile.delete();
                            }
                        }
                    }
                }
                // Both delete flags are set and saved in one update; the transaction row itself is
                // kept.
                transaction.setMarkedAsDelete(true);
                transaction.setMarkedForDelete(true);
                txnDao.update(transaction);
                Utils.markForDelete(activity, "txns_marked_for_delete",
                        transaction.getMsgId());
            } catch (Exception ex) {
                // A step that throws skips everything after it, including the delete flags, while
                // the steps already done stay saved.
                Log.e("DeleteTransactionTask", "error deleting the transaction", ex);
            }
        }
        return null;
    }

}
