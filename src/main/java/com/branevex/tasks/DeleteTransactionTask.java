/*
 * Deletes one transaction in the background and reverses its side effects. For non-pending
 * transactions it adds the amount back to the cash account and removes any split. If the
 * transaction paid a bill, the bill's off-transaction link and debit-transaction list are cleaned
 * up. The row is then deleted and its message id recorded under the txns_marked_for_delete key,
 * and onPostExecute sets RESULT_OK and finishes the activity.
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
import com.branevex.utils.SplitRemover;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeleteTransactionTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Package-visible so DeleteTransactionFinisher can finish the activity.
     */
    final BaseActivity activity;
    private final TextView messageView;
    private final View progressView;

    private final UserTransaction transaction;

    /**
     * Package-visible list that holds the one transaction this task deletes.
     */
    List<UserTransaction> deletedTransactions = new ArrayList<UserTransaction>();

    public DeleteTransactionTask(final BaseActivity activity,
                                  final UserTransaction transaction,
                                  final TextView messageView,
                                  final View progressView)
    {
        this.activity = activity;
        this.transaction = transaction;
        // Both views are stored as null whatever is passed, so onPostExecute always finishes
        // immediately.
        this.messageView = null;
        this.progressView = null;
    }

    @Override
    protected final Void doInBackground(final Void... params)
    {
        return deleteTransaction();
    }

    private Void deleteTransaction()
    {
        deletedTransactions.add(transaction);

        // With no connection nothing is deleted, but onPostExecute still finishes with RESULT_OK.
        final ConnectionSource connection = activity.getConnection();

        try {
            if (connection != null) {
                final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection);

                // "expense-pending" transactions skip the balance and split reversal.
                if (!"expense-pending".equalsIgnoreCase(transaction.getMsgSubType())) {
                    // reverse the transaction
                    final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connection);
                    try {
                        // The amount is always added back to the "cash" account, whatever the
                        // transaction's own account or subtype. Example: balance 200, amount 50
                        // gives 250. A missing cash account leaves the balance unchanged.
                        UserAccount userAccount = userAccountDao.queryForId("cash");
                        if (userAccount != null) {
                            userAccount.setCurrentBalance(userAccount.getCurrentBalance() + transaction.getAmount());
                            userAccountDao.update(userAccount);
                        }
                    }
                    catch (final Exception e) {
                        Log.e("DeleteCashTxnTask","cash account not found", e);
                    }

                    // The split is removed only when the transaction has a non-empty split data
                    // id.
                    if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId())) {
                        SplitRemover.removeSplit(activity, connection, transaction);
                    }
                }

                // A bill payment id of 0 or less means no linked bill.
                if (transaction.getBillPaymentId() > 0) {
                    UserBillDao userBillDao = DaoFactory.getUserBillDao(connection);

                    final UserBill userBill = userBillDao.queryForId(transaction.getBillPaymentId());
                    if (userBill != null) {
                        // The off-transaction link is cleared only when it points at this
                        // transaction.
                        if (userBill.getOffTransactionId() == transaction.getId()) {
                            userBill.setOffTransactionId(0);
                        }
                        String debitTxnList = userBill.getDebitTxnList();

                        if (StringUtils.isNotEmpty(debitTxnList)) {
                            if (debitTxnList.contains(",")) {       // csv
                                // The contains check matches substrings; the loop then removes
                                // only exact ids. For list "12,123" and id 12, only "12" is
                                // removed, leaving "123". An emptied list is cleared and the
                                // status set to 1.
                                if (debitTxnList.contains(String.valueOf(transaction.getId()))) {
                                    List<String> txnList = Utils.csvToList(debitTxnList);
                                    Iterator<String> txnIterator = txnList.iterator();
                                    while(txnIterator.hasNext()) {
                                        String txnId = txnIterator.next();
                                        if (txnId.equalsIgnoreCase(String.valueOf(transaction.getId())))
                                        {
                                            txnIterator.remove();
                                        }
                                    }
                                    if(!txnList.isEmpty())
                                    {
                                        userBill.setDebitTxnList(Utils.convertToCsv(txnList));
                                    }
                                    else {
                                        userBill.setDebitTxnList(null);
                                        userBill.setStatus(1);
                                    }
                                }
                            }
                            else {
                                // A single-entry list, with no comma, is cleared and the status
                                // set to 1 only when its id is this transaction's id.
                                if (debitTxnList.equalsIgnoreCase(String.valueOf(transaction.getId()))) {
                                    userBill.setDebitTxnList(null);
                                    userBill.setStatus(1);
                                }
                            }
                        }
                        else {
                            // An empty or null debit list also sets status 1.
                            userBill.setStatus(1);
                        }

                        // The bill is written back even when nothing in it changed.
                        userBillDao.update(userBill);
                    }
                }

                // The flag is set on the object before the row is deleted; then the message id is
                // recorded by Utils.markForDelete.
                transaction.setMarkedForDelete(true);
                userTransactionDao.delete(transaction);
                Utils.markForDelete(activity, "txns_marked_for_delete", transaction.getMsgId());
            }
        }
        catch (final Exception e) {
            // Any failure is only logged; onPostExecute still sets RESULT_OK.
            Log.e("DeleteCashTxnTask","error saving the transaction", e);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
        // Always null in this class, so the delayed DeleteTransactionFinisher path is not taken.
        if (messageView != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            messageView.setText("Transaction has been deleted successfully!");
            activity.setResult(Activity.RESULT_OK);
            messageView.postDelayed(new DeleteTransactionFinisher(this), 500);
        }
        else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
