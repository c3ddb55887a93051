/*
 * Builds the rows of the transaction list inside the mark-as-paid bill dialog. Each row shows the
 * counterparty, amount, account line, date and a checkbox. The checkbox state is read from the
 * dialog's selectedTransactionIds, the same list BillTxnItemClickListener updates on taps, so
 * ticks are restored whenever a row is rebuilt while scrolling.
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

public final class BillPayTxnAdapter extends ArrayAdapter<UserTransaction> {
    final BillPaidMarkerDialog dialog;
    private final List<UserTransaction> transactions;
    private final Context context;

    @SuppressWarnings("unchecked")
    public BillPayTxnAdapter(BillPaidMarkerDialog dialog, Context context, List transactions) {
        super(context, R.layout.transaction, transactions);
        this.dialog = dialog;
        this.context = context;
        this.transactions = transactions;
    }

    /**
     * Inflates a fresh transaction_bill_pay row on every call and ignores the recycled view cv, so
     * no checkbox or visibility state can carry over from another transaction.
     */
    @Override
    public final View getView(int i, View cv, ViewGroup parentView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.transaction_bill_pay, parentView, false);
        CheckBox checkBoxTxn = (CheckBox) rowView.findViewById(R.id.txn_select_checkbox);
        TextView txnDate = (TextView) rowView.findViewById(R.id.txn_date);
        TextView txnMerchant = (TextView) rowView.findViewById(R.id.txn_merchant_name);
        TextView txnAccount = (TextView) rowView.findViewById(R.id.txn_account_name);
        TextView txnAmount = (TextView) rowView.findViewById(R.id.txn_amount);

        UserTransaction txn = transactions.get(i);
        String otherPartyName = null;

        // For debits the counterparty falls back from merchant name to receiver name to "Unknown
        // Receiver". At each step a null, empty or "unknown" value (any case) counts as missing.
        if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) { // debit-transaction
            otherPartyName = txn.getMerchantName();
            if (otherPartyName == null || otherPartyName.length() == 0
                    || otherPartyName.equalsIgnoreCase("unknown")) {
                otherPartyName = txn.getReceiverName();
            }

            if (otherPartyName == null || otherPartyName.length() == 0
                    || otherPartyName.equalsIgnoreCase("unknown")) {
                otherPartyName = "Unknown Receiver";
            }
        } else if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) { // credit transaction
            otherPartyName = txn.getSenderName();
            if (otherPartyName == null || otherPartyName.length() == 0
                    || otherPartyName.equalsIgnoreCase("unknown")) {
                otherPartyName = txn.getMerchantName();
            }

            if (otherPartyName == null || otherPartyName.length() == 0
                    || otherPartyName.equalsIgnoreCase("unknown")) {
                otherPartyName = "Unknown Sender";
            }
        }

        txnMerchant.setText(otherPartyName.trim());

        double amount = txn.getAmount();
        // Zero or negative amounts hide the amount view instead of showing a formatted value.
        if (amount > 0) {
            txnAmount.setVisibility(View.VISIBLE);
            txnAmount.setText(Utils.getCurrencyFormat().format(amount));
        } else {
            txnAmount.setVisibility(View.GONE);
        }

        // The account line starts with the bank name, or nothing when it is null. For accounts
        // whose id is not "cash", the display account id (when present) and the payment type
        // follow, each after a space, so a cash transaction shows only its bank name.
        StringBuilder acctNameBuilder = new StringBuilder();
        acctNameBuilder.append(txn.getBankName() != null ? txn.getBankName() : "");
        if (!"cash".equalsIgnoreCase(txn.getAccountId())) {
            if (StringUtils.isNotEmpty(txn.getDisplayAccountId())) {
                acctNameBuilder.append(" ").append(txn.getDisplayAccountId());
            }
            acctNameBuilder.append(" ").append(Utils.getDisplayStr(txn.getPaymentType(), ""));
        }

        // When the built text is blank after trimming, the account view is hidden rather than left
        // empty.
        if (StringUtils.isEmpty(acctNameBuilder.toString().trim())) {
            txnAccount.setVisibility(View.GONE);
        } else {
            txnAccount.setVisibility(View.VISIBLE);
            txnAccount.setText(acctNameBuilder.toString().trim());
        }

        // A transaction without a date hides the date view instead of showing placeholder text.
        if (txn.getTxnDate() != null) {
            txnDate.setVisibility(View.VISIBLE);
            txnDate.setText(BillPaidMarkerDialog.DATE_FORMAT.format(txn.getTxnDate()));
        } else {
            txnDate.setVisibility(View.GONE);
        }

        // The tick mirrors whether this transaction's id is in the dialog's selection list, the
        // same list the item click listener edits.
        if (this.dialog.selectedTransactionIds.contains(txn.getId())) {
            checkBoxTxn.setChecked(true);
        } else {
            checkBoxTxn.setChecked(false);
        }

        return rowView;
    }
}
