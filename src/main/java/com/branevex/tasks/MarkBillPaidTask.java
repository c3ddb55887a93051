/*
 * Marks a bill paid on a background thread from a list of chosen transaction ids, then refreshes
 * the activity if it is still resumed. Each id of 0 records a cash payment, reusing or creating a
 * transaction whose message id is built from the bill name and due date. Any other id links that
 * existing transaction to the bill and removes a cash payment recorded earlier. Whether the
 * payment counts as a credit card comes from the account of the bill's on-transaction, and for a
 * credit card payments become transfer-outs. After the list is handled, the bill's status is set
 * to 0 and the bill is saved.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MarkBillPaidTask extends AsyncTask<Void, Void, Void>
{
    private BaseActivity activity;

    private UserBill bill;
    
    /**
     * Ids chosen as payments, where 0 stands for cash. The constructor keeps the caller's list
     * itself, and it is cleared after use, so the caller's list ends up empty.
     */
    private List<Integer> transactionIds = new ArrayList<Integer>();

    /**
     * All errors are caught and logged; if any step fails, the bill's final status update is
     * skipped.
     */
    private Void markBillPaid()
    {
        final ConnectionSource connection = this.activity.getConnection();
        if (connection != null)
        {
            try
            {
                final UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(connection);
                final UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
                UserTransaction userTransaction = 
                        transactionDao.queryForId(bill.getOnTransactionId());
                final String accountId = userTransaction != null ? userTransaction.getAccountId() : null;
                final UserAccount account = accountId != null ? accountDao.queryForId(accountId) : null;
                // Credit card is judged by the type of the on-transaction's account; with no such
                // transaction or account it is false.
                boolean isCC = (account != null && "credit-card".equalsIgnoreCase(account.getType()));                
                // The cash message id is fixed per bill name and due date, so paying the same bill
                // in cash again reuses one transaction rather than adding another. For example,
                // bill "Power" due at epoch millisecond 1000 gives "mvbill-Power-1000".
                final String cashMsgId = "mvbill-" + bill.getBillName() + "-" +
                        bill.getDueDate().getTime();
                UserTransaction cashTxn = null;
                cashTxn = transactionDao.getByMsgId(cashMsgId);
                if (transactionIds.size() > 0) {
                	for (final Integer transactionId : transactionIds) {
                		if (transactionId == 0) {
                            // an id of 0 stands for a cash payment
                            if (cashTxn != null)
                            {
                                userTransaction = cashTxn;
                            }
                            else
                            {
                                userTransaction = new UserTransaction();
                                userTransaction.setMsgId(cashMsgId);
                            }
                            // The category lookup uses this type, which stays expense even for a
                            // kept reimbursement.
                            String type = "expense";
                            userTransaction.setMsgType("debit-transaction");
                            if (isCC) 
                            {
                                userTransaction.setMsgSubType("transfer-out");
                                type = "transfer-out";
                            }
                            else if (!"reimbursement".equalsIgnoreCase(userTransaction.getMsgSubType()))
                            {
                                userTransaction.setMsgSubType("expense");
                            }
                            userTransaction.setTxnType("cash-spend");
                            // The cash payment takes the bill's whole total and is dated now.
                            userTransaction.setAmount(bill.getTotalAmount());
                            userTransaction.setAccountId("cash");
                            userTransaction.setAccountType("cash");
                            userTransaction.setAccountName("cash");
                            userTransaction.setMerchantName(bill.getBillName());
                            userTransaction.setBankName("cash");
                            userTransaction.setDate(new Date());
                            userTransaction.setTxnDate(userTransaction.getDate());
                            userTransaction.setBillPaymentId(bill.getId());
                            final Category category = DataCache.getInstance(activity).getCategoryMapByType(type)
                                .get("bills/utilities");
                            if (category != null)
                            {
                            	userTransaction.setCategoryId(category.getCategoryId());
                            }
                            transactionDao.createOrUpdate(userTransaction);
                            // Each payment overwrites the off-transaction id, so the last one in
                            // the list ends up there, while every one is added to the debit ids.
                            bill.setOffTransactionId(userTransaction.getId());
                            bill.addDebitTxnId(userTransaction.getId());
                		} else {
                            bill.setOffTransactionId(transactionId);
                            bill.addDebitTxnId(transactionId);
                            UserTransaction timePayTxn = transactionDao.queryForId(transactionId);
                            if (timePayTxn != null)
                            {
                                timePayTxn.setBillPaymentId(bill.getId());
                            }
                            // For a credit card, a chosen transaction becomes a transfer-out if it
                            // is not one already.
                            if (isCC && (timePayTxn != null) && !"transfer-out".equalsIgnoreCase(timePayTxn.getMsgSubType()))
                            {
                                timePayTxn.setMsgSubType("transfer-out");
                            }
                            transactionDao.update(timePayTxn);
                            // A chosen transaction replaces any earlier cash payment for this
                            // bill: the row is deleted, flagged, and its message id recorded under
                            // txns_marked_for_delete. Nulling cashTxn makes only the first
                            // non-zero id do this, and a later 0 in the list creates a fresh cash
                            // row.
                            if (cashTxn != null) {
                            	transactionDao.delete(cashTxn);
                                cashTxn.setMarkedForDelete(true);
                                Utils.markForDelete(activity, "txns_marked_for_delete",
                                        cashTxn.getMsgId());
                                cashTxn = null;
                            }
                		}
                	}
                	transactionIds.clear();
                }

                // Status 0 is written even when the list is empty.
                bill.setStatus(0);
                DaoFactory.getUserBillDao(connection).update(bill);
            }
            catch (Exception ex)
            {
                Log.e("MarkBillPaidTask", "error updating bill", ex);
            }
        }
        return (null);
    }

    public MarkBillPaidTask(final BaseActivity activity, final UserBill bill, final List<Integer> transactionIds)
    {
        this.activity = activity;
        this.bill = bill;
        this.transactionIds = transactionIds;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return markBillPaid();
    }

    @Override
    protected void onPostExecute(Void obj)
    {
        // The data reload and view refresh run only while the activity is resumed; otherwise
        // nothing is refreshed.
        if ((this.activity != null) && this.activity.isActivityResumed())
        {
            this.activity.initializeDataAsync();
            this.activity.refreshView();
        }
    }
}
