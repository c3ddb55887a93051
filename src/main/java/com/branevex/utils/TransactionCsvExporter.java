/*
 * Writes every non-deleted debit and credit transaction to a CSV file, oldest first, through the
 * activity's storage. Accounts are loaded into a map first, so each row can show its bank name, id
 * and type. A first pass over the query decides whether to add the Business/Personal column and
 * the Reimbursable/Reimbursed columns. A second pass over the same query writes the matching
 * header and then one row per transaction, with the columns in the same order. Any failure is
 * logged and not rethrown.
 */
package com.branevex.utils;

import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TransactionCsvExporter {
	private static final String LOG_TAG = TransactionCsvExporter.class.getSimpleName();

	/**
	 * Shared, public and mutable. The month is written as an abbreviation in the default locale,
	 * for example "2024/Mar/05 14:30:00".
	 */
	public static SimpleDateFormat exportDateFormat = new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss");

	@SuppressWarnings("resource")
	public static void exportTransactionsCsv(BaseActivity activity, String fileName) {
		try {
			ConnectionSource connectionSource = activity.getConnection();
			UserTransactionDao dao = DaoFactory.getUserTransactionDao(connectionSource);
			UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);

			// Each account is looked up by id here rather than queried per row. A transaction
			// whose account is missing still exports, with "Unknown" as its bank and its own
			// account id and type.
			HashMap<String, UserAccount> accountMap = new HashMap<String, UserAccount>();
			for (UserAccount userAccount : userAccountDao) {
				accountMap.put(userAccount.getId(), userAccount);
			}
			FileOutputStream fos = activity.getStorage().openOutput(fileName, false);
			// OutputStreamWriter without a charset encodes with the platform default. Closing
			// writer in the finally block flushes the buffer and closes fos.
			PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(fos)));
			QueryBuilder<UserTransaction, Integer> qb = dao.queryBuilder();
			Where<UserTransaction, Integer> where = qb.where();
			where.and(where.eq("marked_as_delete", false), where.or(where.eq("msg_type", "debit-transaction"),
					where.eq("msg_type", "credit-transaction")));
			// Ascending order by txn_date, so the file runs from oldest to newest.
			qb.orderBy("txn_date", true);

			CloseableIterator<UserTransaction> iterator = dao.iterator(qb.prepare());
			boolean showSL = false;
			boolean simpleReimb = false;
			try {
				// first pass decides which optional columns are needed
				while (iterator.hasNext()) {
					UserTransaction txn = iterator.next();
					if (txn.isReimbursable()) {
						simpleReimb = true;
					}
					// Case-insensitive, so "Business" or "BUSINESS" also turns on the
					// Business/Personal column.
					if (txn.getSystemLabel().equalsIgnoreCase("business")) {
						showSL = true;
					}
					// Stops scanning as soon as both optional column groups are known to be
					// needed.
					if (showSL && simpleReimb)
						break;
				}

				// The iterator only moves forward, so it is closed and the prepared query run
				// again to write rows from the first record.
				iterator.close();
				iterator = dao.iterator(qb.prepare());
				// There are four header variants. Business/Personal sits after Payment Type and
				// Reimbursable/Reimbursed come last, in the same places the row code below adds
				// them.
				if (showSL && simpleReimb) {
					writer.println(
							"Date,Type,SubType,Txn Type, Payment Type,Business/Personal,Merchant/Receiver/Sender,Category,Bank Name,Account Id,Account Type,Credit,Debit,Balance,Outstanding,Available Limit,Notes,Reimbursable,Reimbursed");
				} else if (showSL) {
					writer.println("Date,Type,SubType,Txn Type, Payment Type,Business/Personal,Merchant/Receiver/Sender,Category,Bank Name,Account Id,Account Type,Credit,Debit,Balance,Outstanding,Available Limit,Notes");
				} else if (simpleReimb) {
					writer.println(
							"Date,Type,SubType,Txn Type, Payment Type,Merchant/Receiver/Sender,Category,Bank Name,Account Id,Account Type,Credit,Debit,Balance,Outstanding,Available Limit,Notes,Reimbursable,Reimbursed");
				} else {
					writer.println("Date,Type,SubType,Txn Type, Payment Type,Merchant/Receiver/Sender,Category,Bank Name,Account Id,Account Type,Credit,Debit,Balance,Outstanding,Available Limit,Notes");
				}
				while (iterator.hasNext()) {
					UserTransaction txn = iterator.next();
					String mt = txn.getMsgType();
					String msgSubType = txn.getMsgSubType();
					String txntype = txn.getTxnType();
					String paymentType = txn.getPaymentType();
					String systemLabel = txn.getSystemLabel();
					String accountId = txn.getAccountId();
					String accountType = txn.getAccountType();
					String m = txn.getMerchantName();
					String mr = txn.getReceiverName();
					String ms = txn.getSenderName();

					// Falls back from merchant to receiver, then to sender, using the first name
					// that StringUtils.isEmptyOrUnknown accepts.
					String merchantOrSender = (StringUtils.isEmptyOrUnknown(m)) ? mr : m;
					merchantOrSender = (StringUtils.isEmptyOrUnknown(merchantOrSender)) ? ms : merchantOrSender;
					String catId = txn.getCategoryId();
					String cat = DataCache.getInstance(activity).getCategoryName(catId);
					Date txnDate = txn.getTxnDate();
					// Rows without a transaction date use getDate(). If both are null, the Date
					// column shows "Unknown".
					txnDate = (txnDate == null) ? txn.getDate() : txnDate;
					double amt = txn.getAmount();
					double bal = txn.getBalance();
					double outs = txn.getOutstanding();
					double avlLimit = txn.getAvailableLimit();
					String notes = txn.getTxnNote();
					boolean reimbursable = txn.isReimbursable();
					boolean reimbursed = txn.isReimbursed();
					UserAccount ac = accountMap.get(accountId);
					writer.print((txnDate != null) ? exportDateFormat.format(txnDate) : "Unknown");
					writer.print(",");
					writer.print(mt);
					writer.print(",");
					writer.print(msgSubType);
					writer.print(",");
					writer.print(txntype);
					writer.print(",");
					writer.print(paymentType);
					if (showSL) {
						writer.print(",");
						writer.print(systemLabel);
					}
					writer.print(",");
					// Quoted, since the name may have a comma in it.
					writer.print("\"");
					// Embedded quotes are doubled, as CSV requires inside a quoted field: Joe's
					// "Cafe" becomes "Joe's ""Cafe""". String.valueOf turns a null name into the
					// text "null".
					writer.print(String.valueOf(merchantOrSender).replace("\"", "\"\""));
					writer.print("\"");
					writer.print(",");
					writer.print(cat);
					writer.print(",");
					writer.print((ac != null) ? ac.getBankName() : "Unknown");
					writer.print(",");
					writer.print((ac != null) ? ac.getId() : accountId);
					writer.print(",");
					writer.print((ac != null) ? ac.getType() : accountType);
					writer.print(",");
					// The amount goes into the Credit or the Debit column according to the message
					// type, and the other column gets 0.0.
					writer.print(("credit-transaction".equals(mt)) ? amt : 0.0);
					writer.print(",");
					writer.print(("debit-transaction".equals(mt)) ? amt : 0.0);
					writer.print(",");
					writer.print(bal);
					writer.print(",");
					writer.print(outs);
					writer.print(",");
					writer.print(avlLimit);
					writer.print(",");
					// Handling notes which may have a comma in it.
					writer.print("\"");
					writer.print(String.valueOf(notes).replace("\"", "\"\""));
					writer.print("\"");
					if (simpleReimb) {
						writer.print(",");
						writer.print(reimbursable);
						writer.print(",");
						writer.print(reimbursed);
					}
					writer.println();
				}
			} finally {
				iterator.close();
				writer.close();
			}
		} catch (Exception e) {
			// Any failure, including one while opening the file or preparing the query, is only
			// logged, and the caller is not told.
			Log.e(LOG_TAG, "error while exporting CSV file", e);
		}
	}
}
