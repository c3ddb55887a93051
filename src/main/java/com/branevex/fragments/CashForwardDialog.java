/*
 * Asks how much of a month's leftover cash to carry into a later month and records the choice as
 * cash transactions. onCreate reads the available maximum, the source and destination dates and an
 * optional message template from the arguments. onCreateDialog fills the message and the amount
 * field and wires the buttons, and onStart attaches validation to Forward. The static forwardCash
 * reads forwardAmount from the dialog. It writes a cash-forward debit/credit pair for the
 * forwarded part and a miscellaneous cash expense for the rest, then refreshes the activity and
 * logs the action.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.tasks.CreateTransactionTask;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.UUID;

public class CashForwardDialog extends DialogFragment {

	String sourceMonthName;

	String destMonthName;
	BaseActivity baseActivity;

	String currencyPrefix = "₹ ";

	Date sourceDate, destDate;

	/**
	 * Read by forwardCash as the part to carry over; it starts at 0.
	 */
	int forwardAmount;
	/**
	 * The largest amount that can be forwarded, in whole units; forwardCash books any part of it
	 * that is not forwarded as an expense.
	 */
	int maxCashForward;
	private long loadCount;
	TextView forwardCashMsg, errorForwardCashMsg;
	EditText forwardCashAmount;
	View forwardCashAmountHolder;
	private View forwardCashAmountClear;
	private String mainMsgTemplate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		loadCount = bundle != null ? bundle.getLong("loadCount") : 0;
		baseActivity = (BaseActivity) getActivity();

		maxCashForward = bundle.getInt("MAX_CASH_FWD");
		// Both dates arrive as epoch milliseconds.
		sourceDate = new Date(bundle.getLong("CASH_FWD_SOURCE_DATE"));
		destDate = new Date(bundle.getLong("CASH_FWD_DEST_DATE"));
		mainMsgTemplate = bundle.getString("CASH_FWD_MAIN_MSG_TEMPLATE");
	}

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_cash_forward, null);

			forwardCashMsg = (TextView) root.findViewById(R.id.forward_cash_msg);
			errorForwardCashMsg = (TextView) root.findViewById(R.id.error_forward_cash_msg);
			errorForwardCashMsg.setVisibility(View.GONE);

			forwardCashAmount = (EditText) root.findViewById(R.id.forward_cash_amount);
			Selection.setSelection(forwardCashAmount.getText(), forwardCashAmount.getText().length());
			forwardCashAmount.addTextChangedListener(new CashAmountWatcher(this));

			forwardCashAmountClear = root.findViewById(R.id.forward_cash_amount_clear);
			forwardCashAmountHolder = root.findViewById(R.id.forward_cash_amount_holder);

			forwardCashAmountClear.setOnClickListener(new CashAmountClearListener(this));

			// Pre-fills the full available amount, e.g. "₹ 1500" for a maximum of 1500, so
			// forwarding everything needs no typing.
			forwardCashAmount.setText(currencyPrefix + String.valueOf(maxCashForward));


			// The month and year are compared. When the destination falls in the current month,
			// relative names are used instead of abbreviations.
			if (DateUtils.getMonth(new Date()) == DateUtils.getMonth(destDate)
					&& DateUtils.getYear(new Date()) == DateUtils.getYear(destDate)) {
				// Year is compared as well as month, so the same month of another year still gets
				// abbreviated month names.
				sourceMonthName = "last month";
				destMonthName = "this month";
			} else {
				sourceMonthName = DateUtils.formatMonthAbbrev(sourceDate);
				destMonthName = DateUtils.formatMonthAbbrev(destDate);
			}

			// Each @SOURCEMONTHNAME@, @DESTMONTHNAME@ and @AMOUNT@ is replaced wherever it occurs;
			// an empty or missing template falls back to the built-in English sentence.
			if (StringUtils.isNotEmpty(mainMsgTemplate)) {
				String mainMsg = mainMsgTemplate.replaceAll("@SOURCEMONTHNAME@", sourceMonthName);
				mainMsg = mainMsg.replaceAll("@DESTMONTHNAME@", destMonthName);
				mainMsg = mainMsg.replaceAll("@AMOUNT@", Utils.getCurrencyFormatNoDecimals().format(maxCashForward));
				forwardCashMsg.setText(mainMsg);
			} else {
				forwardCashMsg.setText("Forward cash from " + sourceMonthName + " to " +  destMonthName + ". Available amount is " + Utils.getCurrencyFormatNoDecimals().format(maxCashForward));
			}

			// Forward gets its working handler in onStart. Expense All and Cancel keep these
			// builder listeners, after which the dialog dismisses itself.
			builder.setView(root)
					.setPositiveButton("Forward", new CashForwardNoopListener(this))
					.setNeutralButton("Expense All", new CashForwardResetListener(this))
					.setNegativeButton(R.string.cancel, new CashForwardCancelListener(this));

			return builder.create();

		}


	@Override
	public void onStart() {
		super.onStart();
		AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			// Done after show because getButton returns a button only then; a listener on the
			// button itself lets validation keep the dialog open.
			Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new CashForwardValidateListener(this, positiveButton));
		}
	}


	/**
	 * Moves the chosen amount from the source month to the destination month as a debit/credit pair,
	 * and books the rest of the available cash as a miscellaneous expense.
	 */
	static void forwardCash(CashForwardDialog dialog) {
		dialog.dismiss();
		int maxCashForward = dialog.maxCashForward;
		int forwardAmount = dialog.forwardAmount;
		Date sourceDate = dialog.sourceDate;
		Date destDate = dialog.destDate;
		Log.d("TXN_TRANSFER_CASH", "Transferring INR " + forwardAmount + " from " + sourceDate + " to " + destDate);
		// Worked example with a maximum of 1500: forwarding 1000 writes a 1000 debit, a 1000
		// credit and a 500 expense. Forwarding 1500 writes no expense, and forwarding 0 writes
		// only a 1500 expense.
		double amount = forwardAmount;
		// The debit sits on the source month's last day and the credit on the destination month's
		// first day, so each lands inside its own month's period.
		Date debitDate = DateUtils.endOfMonth(sourceDate);
		Date creditDate = DateUtils.startOfMonth(destDate);
		// One id is shared by all entries of this transfer and embedded in each message id along
		// with that entry's date in milliseconds. The entries can therefore be matched to each
		// other, and their ids differ by prefix.
		String transferId = UUID.randomUUID().toString().replaceAll("-", "");
		UserViewFilter userViewFilter = UserViewFilter.getInstance();

		if (amount > 0.0) {
			UserTransaction debitTxn = new UserTransaction();
			UserTransaction creditTxn = new UserTransaction();

			debitTxn.setMsgId("drfwdcashtxn-" + transferId + "-" + debitDate.getTime());
			debitTxn.setUserId(((BaseActivity) dialog.getActivity()).getCurrentUser().getId());
			debitTxn.setDate(debitDate);
			debitTxn.setTxnDate(debitDate);
			debitTxn.setSenderName("SELF");
			debitTxn.setReceiverName("To " + DateUtils.formatMonthAbbrev(creditDate));
			debitTxn.setCategoryId(DataCache.getInstance(dialog.getActivity()).getCategoryId("cash forward", "other"));
			// In BaseTransactionsFragment a cash-forward debit lowers the source month's
			// totalCredits instead of raising its debits.
			debitTxn.setTxnType("cash-forward");
			debitTxn.setMsgType("debit-transaction");
			debitTxn.setMsgSubType("debit-cash-forward");
			debitTxn.setAmount(amount);
			debitTxn.setPaymentType("cash");
			// Label rule: both account kinds shown gives personal, business only gives business,
			// personal only gives personal, and neither shown or no filter leaves it unset.
			if (userViewFilter != null) {
				if (userViewFilter.getShowPersonalAccounts() && userViewFilter.getShowBusinessAccounts()) {
					debitTxn.setSystemLabel("personal");
				} else if (userViewFilter.getShowBusinessAccounts()) {
					debitTxn.setSystemLabel("business");
				} else if (userViewFilter.getShowPersonalAccounts()) {
					debitTxn.setSystemLabel("personal");
				}
			}
			new CreateTransactionTask((BaseActivity) dialog.getActivity(), debitTxn, null, null, false)
					.execute(new Void[0]);

			// In the destination month this entry counts as a credit, so that month's cash balance
			// grows by the forwarded amount.
			creditTxn.setMsgId("crfwdcashtxn-" + transferId + "-" + creditDate.getTime());
			creditTxn.setUserId(((BaseActivity) dialog.getActivity()).getCurrentUser().getId());
			creditTxn.setDate(creditDate);
			creditTxn.setTxnDate(creditDate);
			creditTxn.setSenderName("From " + DateUtils.formatMonthAbbrev(debitDate));
			creditTxn.setReceiverName("SELF");
			creditTxn.setCategoryId(DataCache.getInstance(dialog.getActivity()).getCategoryId("cash forward", "other"));
			creditTxn.setTxnType("cash-forward");
			creditTxn.setMsgType("credit-transaction");
			creditTxn.setMsgSubType("credit-cash-forward");
			creditTxn.setAmount(amount);
			creditTxn.setPaymentType("cash");
			if (userViewFilter != null) {
				if (userViewFilter.getShowPersonalAccounts() && userViewFilter.getShowBusinessAccounts()) {
					creditTxn.setSystemLabel("personal");
				} else if (userViewFilter.getShowBusinessAccounts()) {
					creditTxn.setSystemLabel("business");
				} else if (userViewFilter.getShowPersonalAccounts()) {
					creditTxn.setSystemLabel("personal");
				}
			}
			new CreateTransactionTask((BaseActivity) dialog.getActivity(), creditTxn, null, null, false)
					.execute(new Void[0]);
		}

		// whatever is not forwarded is booked as a miscellaneous cash expense
		if (maxCashForward > amount) {
			// Reached only when something is left over. This cash-spend debit on the source
			// month's last day adds to that month's debits. Example: credits 5000, debits 3500 and
			// a maximum of 1500, with 1000 forwarded; credits drop to 4000, debits rise to 4000,
			// and the balance ends at 0.
			UserTransaction miscTxn = new UserTransaction();
			miscTxn.setMsgId("miscfwdcashtxn-" + transferId + "-" + debitDate.getTime());
			miscTxn.setUserId(((BaseActivity) dialog.getActivity()).getCurrentUser().getId());
			miscTxn.setDate(debitDate);
			miscTxn.setTxnDate(debitDate);
			miscTxn.setSenderName("SELF");
			miscTxn.setReceiverName("Misc Expenses");
			miscTxn.setCategoryId(DataCache.getInstance(dialog.getActivity()).getCategoryId("miscellaneous", "expense"));
			miscTxn.setTxnType("cash-spend");
			miscTxn.setMsgType("debit-transaction");
			miscTxn.setMsgSubType("expense");
			miscTxn.setAmount(maxCashForward - amount);
			miscTxn.setPaymentType("cash");
			if (userViewFilter != null) {
				if (userViewFilter.getShowPersonalAccounts() && userViewFilter.getShowBusinessAccounts()) {
					miscTxn.setSystemLabel("personal");
				} else if (userViewFilter.getShowBusinessAccounts()) {
					miscTxn.setSystemLabel("business");
				} else if (userViewFilter.getShowPersonalAccounts()) {
					miscTxn.setSystemLabel("personal");
				}
			}
			new CreateTransactionTask((BaseActivity) dialog.getActivity(), miscTxn, null, null, false)
					.execute(new Void[0]);
		}

		// The refresh and the event follow the task launches; the logged bundle carries the
		// offered maximum and the amount actually forwarded.
		dialog.baseActivity.refreshView();
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Done");
		bundle.putLong("max_amount", dialog.maxCashForward);
		bundle.putLong("final_amount", dialog.forwardAmount);
		((BaseActivity) dialog.getActivity()).logEvent("Forward Cash Action", bundle);
	}


}
