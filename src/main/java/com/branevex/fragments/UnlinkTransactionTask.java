/*
 * Detaches a transaction from the history fragment's selected bill on a background thread, then
 * reloads the fragment. The work clears the bill's off-transaction id if it matches and removes
 * the transaction id from the bill's comma-separated debit list. It sets bill status 1 once no
 * debit ids remain, marks the transaction's bill payment id as -1 and saves both records. Only the
 * first transaction passed in is handled.
 */
package com.branevex.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

final class UnlinkTransactionTask extends AsyncTask {
    final UserBillsHistoryFragment fragment;

    UnlinkTransactionTask(final UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        // AsyncTask passes the varargs as Object[], so each element is cast back to
        // UserTransaction.
        final UserTransaction[] array2 = new UserTransaction[array.length];
        for (int i = 0; i < array.length; ++i) {
            array2[i] = (UserTransaction)array[i];
        }
        return unlinkDebitTransaction(array2);
    }

    @Override
    protected final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        // The fragment reloads after every run, even when nothing was saved.
        fragment.startLoad();
    }

    private Void unlinkDebitTransaction(final UserTransaction... array) {
        final ConnectionSource connection = fragment.getConnection();
        try {
            // With no connection nothing changes, not even the in-memory bill.
            if (connection != null) {
                final UserTransaction userTransaction = array[0];
                if (fragment.selectedBill.getOffTransactionId() == userTransaction.getId()) {
                    fragment.selectedBill.setOffTransactionId(0);
                }
                final String debitTxnList = fragment.selectedBill.getDebitTxnList();
                if (StringUtils.isNotEmpty(debitTxnList)) {
                    // A list without a comma holds a single id. That list is cleared and status
                    // becomes 1 only when its id is this transaction's id.
                    if (!debitTxnList.contains(",")) {
                        if (debitTxnList.trim().equalsIgnoreCase(String.valueOf(userTransaction.getId()))) {
                            fragment.selectedBill.setDebitTxnList(null);
                            fragment.selectedBill.setStatus(1);
                        }
                    }
                    else if (debitTxnList.contains(String.valueOf(userTransaction.getId()))) {
                        final List<String> csvToList = Utils.csvToList(debitTxnList);
                        final Iterator<String> iterator = csvToList.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equalsIgnoreCase(String.valueOf(userTransaction.getId()))) {
                                iterator.remove();
                            }
                        }
                        // For "3,7" and id 7, the single item "3" remains and becomes the new
                        // list. Removing the last item instead clears the list and sets status 1.
                        if (!csvToList.isEmpty()) {
                            final String convertToCsv = Utils.convertToCsv(csvToList);
                            fragment.selectedBill.setDebitTxnList(convertToCsv);
                        }
                        else {
                            fragment.selectedBill.setDebitTxnList(null);
                            fragment.selectedBill.setStatus(1);
                        }
                    }
                }
                else {
                    // An empty or null debit list also sets status 1.
                    fragment.selectedBill.setStatus(1);
                }
                userTransaction.setBillPaymentId(-1);
                // Both saves share one catch, so if the transaction save fails the bill is not
                // saved, though its in-memory changes remain.
                DaoFactory.getUserTransactionDao(connection).update(userTransaction);
                DaoFactory.getUserBillDao(connection).update(fragment.selectedBill);
            }
        }
        catch (Exception ex) {
            Log.e("UserBillsHistoryFragment", "Error while updating debit txn", ex);
        }
        return null;
    }
}
