/*
 * Deletes a user bill in the background, then toasts the outcome and refreshes the activity
 * without finishing it. deleteBill loads the bill by id; when deleteBiller is set it turns off the
 * biller's automatic bill generation and, if the biller exists, deletes the bill's snapshot file.
 * It then deletes the bill row and unlinks the bill payment id from the off transaction and from
 * each transaction in the comma-separated debit list.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DeleteUserBillTask extends AsyncTask<Void, Void, Void> {

    private final BaseActivity activity;
    private int billId;
    /**
     * Stays false when the bill is not found, so "Bill deleted" is shown then too. It is set when
     * there is no connection.
     */
    private boolean failed = false;
    /**
     * When true, deleteBill also updates the bill's biller and removes the snapshot file.
     */
    private boolean deleteBiller = false;

    @Override
    protected final Void doInBackground(Void[] params) {
        return deleteBill();
    }

    @Override
    protected final void onPostExecute(Void result) {
        // The failed flag is set only by an exception or a missing connection.
        String msg = failed ? "Bill delete failed" : "Bill deleted";
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        activity.refreshView();
    }

    public DeleteUserBillTask(BaseActivity activity, int billId, boolean deleteBiller) {
        this.activity = activity;
        this.billId = billId;
        this.deleteBiller = deleteBiller;
    }

    private Void deleteBill() {
        ConnectionSource connection = activity.getConnection();
        if (connection != null) {
            try {
                UserBillDao billDao = DaoFactory.getUserBillDao(connection);
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
                UserBillerDao billerDao = DaoFactory.getUserBillerDao(connection);
                UserBill bill = billDao.queryForId(billId);
                if (bill != null) {
                    int billerId = 0;
                    if (deleteBiller) {
                        UserBiller biller = billerDao.queryForId(bill.getUserBillerId());
                        // billerId stays 0 when deleteBiller is false or the biller is missing,
                        // which also skips the snapshot deletion below.
                        billerId = biller != null ? biller.getId() : 0;
                        // Auto-generation is only switched off; the biller row is kept.
                        if (biller != null && biller.isAutoGenerateBill()) {
                            biller.setAutoGenerateBill(false);
                            billerDao.update(biller);
                        }
                    }

                    if (billerId != 0) {
                        String snapshotPath = bill.getSnapShotPath();
                        if (!StringUtils.isEmpty(snapshotPath)) {
                            File file = new File(snapshotPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    // The bill row is deleted first; its fields are still read afterwards from the
                    // loaded object.
                    billDao.delete(bill);

                    List<Integer> txnIds = new ArrayList<Integer>();
                    // The off transaction id is added unconditionally, possibly as 0, so the list
                    // is never empty when the unlink runs.
                    txnIds.add(bill.getOffTransactionId());
                    String debitTxnList = bill.getDebitTxnList();

                    if (StringUtils.isNotEmpty(debitTxnList)) {
                        // Entries are trimmed before parsing. For example, "12, 15" yields 12 and
                        // 15.
                        for (String debitTxnId : debitTxnList.split(",")) {
                            try {
                                txnIds.add(Integer.valueOf(debitTxnId.trim()));
                            } catch (NumberFormatException e) {
                                // A bad entry is logged and skipped: for the list 12,x,15 the ids
                                // 12 and 15 are still unlinked.
                                Log.w("DeleteUserBillTask",
                                        "Ignoring invalid txn_id form UserBill-debitTxnList: "
                                                + debitTxnList, e);
                            }
                        }
                    }
                    if (txnIds.size() > 0) {
                        txnDao.unlinkBillPaymentId(txnIds);
                    }
                    Bundle params = new Bundle();
                    params.putString("Action", "Done");
                    activity.logEvent("Delete Bill", params);
                    failed = false;
                }
            } catch (Exception ex) {
                // An exception after the bill delete leaves the bill deleted while its
                // transactions may still carry the payment id.
                failed = true;
                Log.e("DeleteUserBillTask", "error deleting the user biller", ex);
            }
        } else {
            failed = true;
        }
        return null;
    }
}
