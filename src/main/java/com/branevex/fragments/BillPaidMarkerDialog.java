/*
 * Shows a dialog listing transactions that can be marked as paying a bill, with a manual cash
 * entry placed first. onCreateDialog reads the bill id and source from the arguments and builds
 * the dialog. It starts InitBillPaymentsTask with billPaidTxns to fill and a BillSelectionCallback
 * as its post-execute listener. showTransactions binds the adapter and the click listener to one
 * shared list. onStart replaces the OK button's click handling with the save listener.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BillPaidMarkerDialog extends DialogFragment {

	
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");

	private ProgressBar progressBar;

	ListView transactionList;

	private BillPayTxnAdapter adapter;

	UserBill bill;

	List<Integer> selectedTransactionIds = new ArrayList<Integer>();

	private int billId;

	String source;

	

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		billId = args.getInt("bill_id");
		source = args.getString("source");


		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = ((BaseActivity) getActivity()).getLayoutInflater();
		View root = inflater.inflate(R.layout.dialog_mark_as_paid, null);

		transactionList = (ListView) root.findViewById(R.id.transaction_list);
		progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);

		// OK gets its working handler in onStart; these builder listeners only cover the initial
		// wiring.
		builder .setView(root)
				// Add action buttons
				.setPositiveButton(R.string.ok, new BillPaidNoopListener(this))
				.setNegativeButton(R.string.cancel, new BillPaidCancelListener(this));

		AlertDialog alertDialog = builder.create();


		// The same list is filled by the task and handed to the callback, so both work on one
		// instance.
		final ArrayList<UserTransaction> billPaidTxns = new ArrayList<UserTransaction>();
		com.branevex.tasks.InitBillPaymentsTask task = new com.branevex.tasks.InitBillPaymentsTask((BaseActivity) getActivity(),
				bill, billId, billPaidTxns);

		task.setPostExecuteListener(new BillSelectionCallback(this, billPaidTxns));

		task.execute();
		return alertDialog;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Buttons exist only once the dialog is shown, hence onStart. A listener set on the button
		// itself replaces the default handling that dismisses the dialog on each click, so
		// BillPaidSaveListener decides when to close it.
		AlertDialog alertDialog = (AlertDialog) getDialog();
		if (alertDialog != null) {
			Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new BillPaidSaveListener(this, alertDialog));
		}
	}


	/**
	 * Shows the given transactions with a cash entry on top.
	 */
	public final void showTransactions(List<UserTransaction> paidTxns) {

		BaseActivity activity = (BaseActivity) getActivity();

		// The load can finish after the dialog has been detached; in that case nothing is shown.
		if (activity == null)
			return;

		final List<UserTransaction> transactions = new ArrayList<>();
		if (paidTxns != null)
			transactions.addAll(paidTxns);

		// A zero-amount entry with empty account fields and no dates, standing for a bill paid in
		// cash rather than by a listed transaction.
		UserTransaction cashTxn = new UserTransaction();

		cashTxn.setMsgType("debit-transaction");
		cashTxn.setMsgSubType("expense");
		cashTxn.setTxnType("cash-spend");
		cashTxn.setAmount(0.0);
		cashTxn.setAccountId("");
		cashTxn.setAccountType("");
		cashTxn.setAccountName("");
		cashTxn.setMerchantName(getString(R.string.bill_pay_cash_txn_msg));
		cashTxn.setBankName("");
		cashTxn.setDate(null);
		cashTxn.setTxnDate(null);

		// Inserted at index 0, so every row of paidTxns sits one position lower. The click
		// listener gets this same list, so positions still match the rows.
		transactions.add(0, cashTxn);

		adapter = new BillPayTxnAdapter(this, getActivity(), transactions);
		transactionList.setAdapter(adapter);

		transactionList.setOnItemClickListener(new BillTxnItemClickListener(this, transactions));

		// The spinner is hidden only after the rows are bound.
		progressBar.setVisibility(View.GONE);
	}
}
