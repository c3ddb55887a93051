/*
 * Looks up bank transactions that may be payments of one bill. It reloads the bill by billId
 * together with its biller and its on and off transactions. It then scans bill-payment
 * transactions from 20 days before to 20 days after the due date, leaving out those of hidden
 * accounts. Matching transactions are appended to the list supplied by the caller. The bill is
 * returned from doInBackground and handed to BaseAsyncTask.onPostExecute.
 */
package com.branevex.tasks;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class InitBillPaymentsTask extends BaseAsyncTask {
  /**
   * The constructor replaces this default with the caller's list. Matches are appended to that
   * list on the background thread, so results reach the caller through it rather than through the
   * return value.
   */
  private List<UserTransaction> matchedTransactions = new ArrayList<UserTransaction>();
  private BaseActivity          activity;
  private int billId;
  private UserBill bill;

  @Override
  protected final Object doInBackground(Object[] params) {
    return loadMatchingTransactions();
  }

  @Override
  protected final void onPostExecute(Object result) {
    // The result is the bill reloaded in the background. If there was no connection, it is the
    // bill given to the constructor.
    super.onPostExecute((UserBill) result);
  }

  public InitBillPaymentsTask(BaseActivity activity, UserBill bill, int billId, List<UserTransaction> matchedTransactions) {
    this.activity = activity;
    this.bill = bill;
    this.matchedTransactions = matchedTransactions;
    this.billId = billId;
  }

  @SuppressWarnings("unchecked")
  private UserBill loadMatchingTransactions() {
    ConnectionSource connection = activity.getConnection();
    if (connection != null) {
      try {
        UserBillDao userBillDao = DaoFactory.getUserBillDao(connection);
        UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connection);
        UserTransactionDao userTxnDao = DaoFactory.getUserTransactionDao(connection);

        // The bill passed to the constructor is replaced by the row stored under billId. The
        // biller is attached only when its row exists, but both transactions are set even when
        // queryForId finds no row.
        bill = userBillDao.queryForId(billId);
        UserBiller biller = userBillerDao.queryForId(bill.getUserBillerId());
        if (biller != null)
          bill.setUserBiller(biller);

        UserTransaction onTxn = userTxnDao.queryForId(bill.getOnTransactionId());
        bill.setOnTransaction(onTxn);
        UserTransaction offTxn = userTxnDao.queryForId(bill.getOffTransactionId());
        bill.setOffTransaction(offTxn);

        Date d1 = DateUtils.addDays(bill.getDueDate(), -20);
        Date d2 = DateUtils.addDays(bill.getDueDate(), 20);
        String billName = bill.getBillName();
        // The bill name is lower-cased, or made empty when null, so the later substring and word
        // checks need no null handling.
        if (billName == null)
          billName = "";
        else
          billName = billName.toLowerCase();

        // amount range around the bill total, based on its hundreds
        double totalAmount = bill.getTotalAmount();
        // For example, a total of 1234.5 gives startAmt 1200 and endAmt 1300. Because 34.5 is
        // under 50, startAmt drops to 1184.5. A total of 1280 keeps the range 1200 to 1300.
        double startAmt = totalAmount - totalAmount % 100;
        double endAmt = startAmt + 100;
        if (totalAmount - startAmt < 50)
          startAmt = totalAmount - 50;

        List<UserTransaction> txns = userTxnDao.getBillPaymentTransactions(d1, d2);
        if (txns.size() > 0) {
          List<UserAccount> hiddenAccounts = DaoFactory.getUserAccountDao(connection).getHiddenUserAccounts();
          if (hiddenAccounts.size() > 0) {
            HashSet<String> acctIds = new HashSet<String>();
            for (UserAccount acct : hiddenAccounts) {
              acctIds.add(acct.getId());
            }

            // Removal goes through the iterator because removing from txns inside a for-each loop
            // would throw ConcurrentModificationException.
            Iterator<UserTransaction> itr = txns.iterator();
            while (itr.hasNext()) {
              String accId = itr.next().getAccountId();
              if (StringUtils.isNotEmpty(accId) && acctIds.contains(accId))
                itr.remove();
            }
          }
        }

        // iterate through transactions
        for (UserTransaction t : txns) {
          // skip
          // 1. those which are already linked to a payment
          // 2. those whose sender address is not in the configured list, when that check applies
          // 3. cash withdrawals reversals
          // 4. refund reversals
          // 5. cash withdrawals
          if (t.getBillPaymentId() > 0 ||
              (AppConfig.crashReportingEnabled && StringUtils.isNotEmpty(AppConfig.bankCodesLowercase) &&
                        !AppConfig.bankCodesLowercase.contains(t.getAddress().toLowerCase())) ||
              "cash-withdrawal-reversal".equalsIgnoreCase(t.getTxnType()) ||
              "refund-reversal".equalsIgnoreCase(t.getTxnType()) ||
              "cash-withdrawal".equalsIgnoreCase(t.getTxnType())) {
            continue;
          }

          // any transaction within 1 of the bill amount matches
          if (Math.abs(t.getAmount() - totalAmount) <= 1) {
            matchedTransactions.add(t);
            continue;
          }

          // for cash spend we already checked above amount should be same
          if ("cash-spend".equalsIgnoreCase(t.getTxnType()))
            continue;

          // The following checks only run for transactions that are not within 1 of the total and
          // are not cash spends.
          String txnType = t.getTxnType();
          String paymentType = t.getPaymentType();
          String merchantName = t.getMerchantName();
          // An empty or "unknown" merchant falls back to the receiver name. A missing or "unknown"
          // result becomes "", which later counts as an unnamed payee.
          if ((merchantName == null || merchantName.length() == 0) || merchantName.equalsIgnoreCase("unknown"))
            merchantName = t.getReceiverName();
          if (merchantName != null && !merchantName.equalsIgnoreCase("unknown"))
            merchantName = merchantName.toLowerCase();
          else
            merchantName = "";
          // The continue means a credit bill with a credit-related or unnamed payee is decided
          // here alone, never by the word or amount-range checks below.
          if (billName.contains("credit") && (merchantName.contains("credit") || merchantName.length() == 0)) {
            // credit bill paid to a credit-related or unnamed payee, up to 10% more
            if (t.getAmount() <= 1.1 * totalAmount)
              matchedTransactions.add(t);
            continue;
          }

          // This branch handles a named payee that shares no word with the bill name. It is
          // decided by category, payment type, transaction type and amount.
          if (!containsCommonWord(billName, merchantName) && merchantName.length() != 0) {
            String category = DataCache.getInstance(activity).getCategoryName(t.getCategoryId());
            if (category != null && !category.equalsIgnoreCase("unknown"))
              category = category.toLowerCase();
            else
              category = "";

            // The transaction is dropped unless its category mentions "bill", or its payment type
            // is empty or unknown, or its payment type is one of cheque, imps, online-transfer or
            // netbanking.
            if (!category.contains("bill") && !StringUtils.isEmptyOrUnknown(paymentType) &&
                !"cheque".equalsIgnoreCase(paymentType) && !"imps".equalsIgnoreCase(paymentType) &&
                !"online-transfer".equalsIgnoreCase(paymentType) &&
                !"netbanking".equalsIgnoreCase(paymentType)) {
              continue;
            }

            // When the bill's on-transaction account is a credit card, the cap is 110% of the
            // total instead of the hundreds range. For example, a total of 1000 accepts up to
            // 1100.
            if (onTxn != null && "credit-card".equalsIgnoreCase(onTxn.getAccountType())) {
              if (!category.contains("bill") &&
                  (StringUtils.isEmptyOrUnknown(txnType) || "emi-installment".equalsIgnoreCase(txnType) ||
                            "regular".equalsIgnoreCase(txnType) || "billpay".equalsIgnoreCase(txnType) ||
                            "cc-bill-payment".equalsIgnoreCase(txnType)) &&
                  t.getAmount() <= 1.1 * totalAmount) {
                matchedTransactions.add(t);
              }
              continue;
            }

            // In other cases, an empty or unknown transaction type, or emi-installment, regular or
            // billpay, must come with an amount inside the startAmt to endAmt range.
            if ((StringUtils.isEmptyOrUnknown(txnType) || "emi-installment".equalsIgnoreCase(txnType) ||
                "regular".equalsIgnoreCase(txnType) || "billpay".equalsIgnoreCase(txnType)) &&
                startAmt <= t.getAmount() && t.getAmount() <= endAmt) {
              matchedTransactions.add(t);
            }
            continue;
          }

          // payee shares a word with the bill name, or unnamed payee with an amount in range
          if (merchantName.length() != 0 || (startAmt <= t.getAmount() && t.getAmount() <= endAmt))
            matchedTransactions.add(t);
        }
      } catch (Exception ex) {
        // On an error the loop stops and is only logged. Matches found so far stay in the list,
        // and the bill as loaded so far is still returned.
        Log.e("InitBillPaymentsTask", "error fetching matching transactions for bill payment", ex);
      }
    }
    return this.bill;
  }

  /**
   * Splits both names on runs of non-letters and compares the words ignoring case, e.g. "city
   * power bill" and "power co" share "power". A name starting with a non-letter yields an empty
   * first word, which is not counted as a shared word.
   */
  private static boolean containsCommonWord(String billName, String merchantName) {
    String billWords[] = billName.split("[^a-zA-Z]+");
    String txnWords[] = merchantName.split("[^a-zA-Z]+");

    for (String bill : billWords) {
      for (String txn : txnWords) {
        if (bill.length() > 0 && bill.equalsIgnoreCase(txn)) {
          return true;
        }
      }
    }
    return false;
  }
}
