/*
 * Offers a list of transactions that a split can be linked to, loaded in the background by
 * LinkTransactionTask. onCreateDialog reads the split ids, source, amount owed and other party's
 * phone number from the arguments. It builds the dialog and starts the task with either the split
 * id or the amount owed. setTransactions fills the list and hides the progress bar. The Link
 * button gets its real listener in onStart, while Add New and Cancel use listeners set at build
 * time.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.UserTransaction;
import com.branevex.tasks.LinkTransactionTask;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LinkTransactionDialog extends DialogFragment {

	UserTransaction transaction = null;

	SplitTransaction splitTransaction;

	String otherPhoneNumber;

	private ListView transactionList;

	private ProgressBar progressBar;

	private TransactionAdapter adapter;

	private String splitTxnId;

	private String splitTxnDataId;

	double currentAmountOwed = -1.0;

	String source;
	final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		splitTxnDataId = getArguments().getString("split_txn_data_id");
		splitTxnId = getArguments().getString("split_txn_id");
		source = getArguments().getString("source");
		// When the key is missing, the amount owed stays at -1.0.
		currentAmountOwed = getArguments().getDouble(
				"PROPERTY_CURRENT_AMOUNT_OWED", -1.0);
		otherPhoneNumber = getArguments().getString(
				"PROPERTY_OTHER_PHONE_NUMBER");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View rootView = ((BaseActivity) getActivity()).getLayoutInflater()
				.inflate(R.layout.dialog_split_link_txn, null);

		transactionList = (ListView) rootView
				.findViewById(R.id.transaction_list);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		builder.setView(rootView);
		builder.setPositiveButton("Link",
				new LinkTransactionNoOpListener(LinkTransactionDialog.this));

		builder.setNeutralButton("Add New", new LinkTransactionConfirmListener(
				LinkTransactionDialog.this));
		builder.setNegativeButton(R.string.cancel,
				new LinkTransactionCancelListener(LinkTransactionDialog.this));
		
		AlertDialog dialog =  builder.create();

		// The same list instance goes to the task and to the result callback.
		ArrayList<UserTransaction> multipleTxns = new ArrayList<UserTransaction>();

		LinkTransactionTask task = null;

		// A split transaction id, when given, takes precedence. Otherwise the task is built from
		// currentAmountOwed, which is -1.0 if that argument was absent.
		if (splitTxnId != null) {
			task = new LinkTransactionTask(
					(BaseActivity) getActivity(), splitTxnId, multipleTxns);
		} else {
			task = new LinkTransactionTask(
					(BaseActivity) getActivity(), currentAmountOwed, multipleTxns);
		}
		task.setPostExecuteListener(new LinkTransactionResultCallback(LinkTransactionDialog.this, multipleTxns));
		task.execute();
		// The dialog is returned while the task may still be running, and the progress bar stays
		// visible until setTransactions runs.
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			Button saveButton = d
					.getButton(AlertDialog.BUTTON_POSITIVE);
			// Setting the positive button's listener after the dialog exists keeps a Link press
			// from closing the dialog by itself. The submit listener also receives the dialog.
			saveButton
					.setOnClickListener(new LinkTransactionSubmitListener(LinkTransactionDialog.this, d));

		}
	}

	public final void setTransactions(List<UserTransaction> result) {
		// If the dialog has lost its activity by the time results arrive, they are dropped.
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			// Copies the result into a new list, empty when result is null. The adapter and the
			// select listener share this copy, so a clicked position maps to the same transaction.
			List<UserTransaction> transactions = new ArrayList<UserTransaction>();
			if (result != null) {
				transactions.addAll(result);
			}
			adapter = new TransactionAdapter(LinkTransactionDialog.this,
					getActivity(), transactions);
			transactionList.setAdapter(adapter);
			transactionList
					.setOnItemClickListener(new LinkTransactionSelectListener(LinkTransactionDialog.this, transactions));
			progressBar.setVisibility(View.GONE);
		}
	}


}
