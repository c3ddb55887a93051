/*
 * Draws one row per UserTransaction for the link-transaction dialog, filling in date, counterparty
 * name, account summary and amount, and hiding each field that has nothing to show. A row's
 * checkbox is ticked only when its transaction id matches dialog.transaction, which
 * LinkTransactionSelectListener sets, so the choice reappears when rows are rebuilt.
 */
package com.branevex.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

public final class TransactionAdapter extends ArrayAdapter<UserTransaction> {

	final LinkTransactionDialog dialog;
	
	private final Context context;

	private final List<UserTransaction> transactions;

	public TransactionAdapter(LinkTransactionDialog dialog, Context context, List transactions) {
		super(context, R.layout.transaction, transactions);
		this.dialog = dialog;
		this.context = context;
		this.transactions = transactions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getView inflates transaction_bill_pay itself, so the layout passed to the superclass is
		// not what gets drawn.
		View rowView = inflater.inflate(R.layout.transaction_bill_pay, parent, false);

		CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.txn_select_checkbox);
		TextView txnDate = (TextView) rowView.findViewById(R.id.txn_date);
		TextView merchantName = (TextView) rowView.findViewById(R.id.txn_merchant_name);
		TextView txnAccount = (TextView) rowView.findViewById(R.id.txn_account_name);
		TextView txnAmount = (TextView) rowView.findViewById(R.id.txn_amount);
		
		UserTransaction transaction = transactions.get(position);
		
		String accountNo = null;
		String mName = null;

		// Debit rows prefer the merchant name, then the receiver; credit rows prefer the sender,
		// then the merchant. A name counts as missing when it is null, empty or "unknown" in any
		// case, so merchant "UNKNOWN" with receiver "Shop 42" shows "Shop 42".
		if ("debit-transaction".equalsIgnoreCase(transaction.getMsgType())) {
			mName = transaction.getMerchantName();
			if (mName == null || mName.length() == 0 || mName.equalsIgnoreCase("unknown")) {
				mName = transaction.getReceiverName();
			}
			if (mName == null || mName.length() == 0 || mName.equalsIgnoreCase("unknown")) {
				mName = "Unknown Receiver";
			}
		} else if ("credit-transaction".equalsIgnoreCase(transaction.getMsgType())) {
			mName = transaction.getSenderName();
			if (mName == null || mName.length() == 0 || mName.equalsIgnoreCase("unknown")) {
				mName = transaction.getMerchantName();
			}
			if (mName == null || mName.length() == 0 || mName.equalsIgnoreCase("unknown")) {
				mName = "Unknown Sender";
			}
		}
		merchantName.setText(mName.trim());
		
		double amount = transaction.getAmount();
		// Zero or negative amounts hide the amount field.
		if (amount > 0.0) {
			txnAmount.setVisibility(View.VISIBLE);
			txnAmount.setText(Utils.getCurrencyFormat().format(amount));
		} else {
			txnAmount.setVisibility(View.GONE);
		}

		// The summary is the bank name, then a space and the display account id when non-empty,
		// then a space and the payment type. For example, bank "Bank A", id "xx1234" and a payment
		// type shown as empty give "Bank A xx1234 ", which trims to "Bank A xx1234".
		StringBuilder accountInfo = new StringBuilder();
		accountInfo.append(transaction.getBankName() != null ? transaction.getBankName() : "");
		if (StringUtils.isNotEmpty(accountNo = transaction.getDisplayAccountId())) {
			accountInfo.append(" ").append(accountNo);
		}
		accountInfo.append(" ").append(Utils.getDisplayStr(transaction.getPaymentType(), ""));
		
		// Trimming catches the case where every part is empty but spaces were appended, so the
		// field is hidden instead of showing blanks.
		if (accountInfo.toString().trim().length() == 0) {
			txnAccount.setVisibility(View.GONE);
		} else {
			txnAccount.setVisibility(View.VISIBLE);
			txnAccount.setText(accountInfo.toString().trim());
		}
		
		if (transaction.getTxnDate() != null) {
			txnDate.setVisibility(View.VISIBLE);
			txnDate.setText(LinkTransactionDialog.dateFormat.format(transaction.getTxnDate()));
		} else {
			txnDate.setVisibility(View.GONE);
		}
			
		// Matching by id rather than by object lets the tick return on a row built from a
		// different UserTransaction instance with the same id.
		if (dialog.transaction != null && dialog.transaction.getId() == transaction.getId()) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		return rowView;
	}
}
