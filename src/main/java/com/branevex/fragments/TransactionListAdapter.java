/*
 * Binds transaction rows for the list screens of BaseTransactionsFragment. A balance-notification
 * row shows a "B" badge and the balance. A regular transaction row shows the counterparty,
 * account, category icon, an amount colored as credit or debit, a split or reimbursement marker, a
 * business label stripe and an optional running balance. Rows are recycled, so each branch resets
 * the visibility of the views the other branch shows or hides.
 */
package com.branevex.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.AccountTransactionsActivity;
import com.branevex.activities.CashTransactionsActivity;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.util.List;

public final class TransactionListAdapter extends ArrayAdapter<UserTransaction> {
    final BaseTransactionsFragment fragment;
    private final List<UserTransaction> transactions;
    private final Context context;
    /**
     * Shared filter instance; whether any business account or biller ids are configured decides if
     * the label stripe appears at all.
     */
    private UserViewFilter labelStore = UserViewFilter.getInstance();

    @SuppressWarnings("unchecked")
    public TransactionListAdapter(BaseTransactionsFragment fragment, Context context, List transactions) {
        super(context, R.layout.transaction, transactions);
        this.fragment = fragment;
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public final View getView(int i, View cv, ViewGroup parentView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses the recycled row when one is given, so any view state set below has to be reset
        // on every path, or it stays from the previous transaction.
        View rowView = (cv != null ? cv : inflater.inflate(R.layout.transaction, parentView, false));

        View labelIndicator = rowView.findViewById(R.id.txn_label_indicator);
        View txnCategoryContainer = rowView.findViewById(R.id.txnCategoryContainer);

        ImageView txnCategoryIcon = (ImageView) rowView.findViewById(R.id.txn_category_icon);
        TextView txnCategoryName = (TextView) rowView.findViewById(R.id.txnCategoryIconText);
        TextView txnDate = (TextView) rowView.findViewById(R.id.txnDate);
        ImageView ivSplitTxn = (ImageView) rowView.findViewById(R.id.img_split_txn);
        TextView txnMerchant = (TextView) rowView.findViewById(R.id.txnMerchantName);
        TextView txnBank = (TextView) rowView.findViewById(R.id.txnAccountName);
        TextView txnCategory = (TextView) rowView.findViewById(R.id.txn_category_name);
        TextView txnAmount = (TextView) rowView.findViewById(R.id.txnAmount);
        TextView txnAutomaticSource = (TextView) rowView.findViewById(R.id.txnNote);
        TextView txnBalanceAmount = (TextView) rowView.findViewById(R.id.balance_amount);
        TextView tvReversalReversal = (TextView) rowView.findViewById(R.id.refund_reversal_msg);

        // The container is always shown; only its icon and letter children switch between the two
        // row kinds.
        txnCategoryContainer.setVisibility(View.VISIBLE);

        // Positions at or beyond the list size get the row back without any transaction data
        // bound.
        if (i < transactions.size()) {
            UserTransaction txn = transactions.get(i);
            AppStorage storage;
            if (txn.getTxnDate() != null) {
                txnDate.setText(fragment.fullDateFormat.format(txn.getTxnDate()));
            } else {
                txnDate.setText("Unknown Date");
            }

            // Balance notifications show the balance instead of an amount, in the title color. The
            // label, reversal, note, running balance and split views are hidden.
            if ("balance-notification".equalsIgnoreCase(txn.getMsgSubType())) {
                txnMerchant.setText("Balance");
                txnBank.setText(txn.getAccountName(fragment.accountsById));
                txnCategoryIcon.setVisibility(View.GONE);
                // A letter badge on the credit color replaces the category icon for balance rows.
                txnCategoryName.setText("B");
                txnCategoryName.setBackgroundColor(fragment.getResources().getColor(R.color.credit_color));
                txnCategoryName.setVisibility(View.VISIBLE);
                txnAmount.setText(Utils.getCurrencyFormat().format(txn.getBalance()));

                txnBalanceAmount.setVisibility(View.GONE);
                txnAmount.setTextColor(fragment.getResources().getColor(R.color.branevex_title_color));
                labelIndicator.setVisibility(View.GONE);
                tvReversalReversal.setVisibility(View.GONE);
                txnAutomaticSource.setVisibility(View.GONE);
                if (ivSplitTxn != null) {
                    ivSplitTxn.setVisibility(View.GONE);
                }
            } else {
                String otherPartyName = null;

                // Counterparty fallback: for debits, merchant, then receiver, then "Unknown
                // Receiver"; for credits, sender, then merchant, then "Unknown Sender". A null,
                // empty or "unknown" value counts as missing, and other message types leave the
                // name null.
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

                // Refund reversals and cash-withdrawal reversals show the reversal message line;
                // every other type hides it.
                if ("refund-reversal".equalsIgnoreCase(txn.getTxnType()) || "cash-withdrawal-reversal".equalsIgnoreCase(txn.getTxnType())) {
                    tvReversalReversal.setVisibility(View.VISIBLE);
                } else {
                    tvReversalReversal.setVisibility(View.GONE);
                }

                // The stripe appears only once some business account or biller is configured. Then
                // rows whose system label is "business" get the business color, and all others the
                // personal color.
                if (labelStore == null
                        || (labelStore.getBusinessAccountIds().size() <= 0 && labelStore
                        .getBusinessBillerIds().size() <= 0)) {
                    labelIndicator.setVisibility(View.GONE);
                } else {
                    labelIndicator.setVisibility(View.VISIBLE);
                    String systemLabel = txn.getSystemLabel();
                    if (StringUtils.isNotEmpty(systemLabel) && systemLabel.equalsIgnoreCase("business")) {

                        labelIndicator.setBackgroundColor(fragment.getResources().getColor(R.color.label_business_color));
                    } else {
                        labelIndicator.setBackgroundColor(fragment.getResources().getColor(R.color.label_personal_color));
                    }
                }

                // Loan subtypes wrap the counterparty in a phrase, e.g. "loan-taken" with
                // counterparty "Shop" shows "Loan taken from Shop"; other rows show the name with
                // its first letter capitalized.
                if ("loan-given-returned".equalsIgnoreCase(txn.getMsgSubType())) {
                    txnMerchant.setText("Loan returned by " + otherPartyName);
                } else if ("loan-taken".equalsIgnoreCase(txn.getMsgSubType())) {
                    txnMerchant.setText("Loan taken from " + otherPartyName);
                } else if ("loan-taken-returned".equalsIgnoreCase(txn.getMsgSubType())) {
                    txnMerchant.setText("Loan returned to " + otherPartyName);
                } else if ("loan-given".equalsIgnoreCase(txn.getMsgSubType())) {
                    txnMerchant.setText("Loan given to " + otherPartyName);
                } else {
                    txnMerchant.setText(StringUtils.capitalizeFirstLetter(otherPartyName));
                }

                txnBank.setText(txn.getAccountName(fragment.accountsById));
                txnCategory.setText(DataCache.getInstance(context).getCategoryName(txn.getCategoryId()));
                // The category can be missing from the cache, in which case the unknown icon is
                // used and no background color is applied.
                Category cat = DataCache.getInstance(context).getCategoriesById().get(txn.getCategoryId());
                Drawable catIcon = null;
                // Customized categories load their icon from a file in app storage named
                // "icon_cat_" plus the icon file name; when no such file exists, catIcon stays
                // null for the fallback below.
                if (cat != null && cat.isCustomized()) {
                    storage = new AppStorage(context);
                    File file = storage
                            .resolveFile("icon_cat_" + cat.getIconFileName(), false);
                    if (file != null && file.exists()) {
                        catIcon = Drawable.createFromPath(file.getPath());
                    }
                } else {
                    // The name is lowercased, then every character outside a-z0-9 is stripped, e.g.
                    // "Food-Dining" becomes "icon_cat_fooddining".
                    String iconName = "icon_cat_" + (cat != null ? cat.getIconFileName() : "unknown").toLowerCase().replaceAll("[^a-z0-9]+", "");
                    // getIdentifier returns 0 when the app package has no drawable of that name,
                    // which leaves catIcon null.
                    int resid = fragment.getActivity().getResources().getIdentifier(iconName, "drawable", fragment.getActivity().getPackageName());
                    if (resid != 0) {
                        catIcon = fragment.getActivity().getResources().getDrawable(resid);
                    }
                }

                // Shared fallback for both branches when no icon was found.
                if (catIcon == null) {
                    catIcon = fragment.getActivity().getResources().getDrawable(R.drawable.icon_cat_unknown);
                }

                txnCategoryIcon.setImageDrawable(catIcon);
                // a recycled balance row leaves the icon hidden
                txnCategoryIcon.setVisibility(View.VISIBLE);
                // Customized file icons get a square size computed for the device, while built-in
                // icons wrap their drawable.
                if (cat != null && cat.isCustomized()) {
                    ViewGroup.LayoutParams params = txnCategoryIcon.getLayoutParams();
                    params.height = params.width =
                            Utils.getIconDimensionOnDevice(context, false, txnCategoryIcon.getPaddingTop());
                } else {
                    ViewGroup.LayoutParams params = txnCategoryIcon.getLayoutParams();
                    params.height = params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    txnCategoryIcon.setLayoutParams(params);
                }
                //Adding background color as per category

                if (cat != null) {
                    // The cast requires the icon's background to be a LayerDrawable; its circle
                    // layer is tinted with the category's color code.
                    Utils.prepareIconBackground(
                            (LayerDrawable) txnCategoryIcon.getBackground(),
                            R.drawable.circle_dynamic_color,
                            cat.getColorCode());
                }
                txnCategoryName.setVisibility(View.GONE);
                double amount;

                boolean isCredit = fragment.isCredit(txn);

                // A debit whose transaction type is cash-forward is negated and shown in the
                // credit color further down, e.g. an amount of 500 shows as -500 in credit color.
                boolean isDebitCashForward = false;
                if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())
                        && "cash-forward".equalsIgnoreCase(txn.getTxnType())) {
                    isDebitCashForward = true;
                }

                // Account and cash screens take the amount from the fragment's helper; every other
                // screen uses the raw amount.
                if (context instanceof AccountTransactionsActivity || context instanceof CashTransactionsActivity) {
                    amount = BaseTransactionsFragment.getTransactionAmount(txn);
                } else {
                    amount = txn.getAmount();
                }

                // The split marker takes precedence: a split that is not a loan shows the green
                // split icon. Otherwise a reimbursable transaction shows the reimbursement icon,
                // green once reimbursed and in the debit color until then, and anything else hides
                // the marker.
                if (ivSplitTxn != null) {
                    if (StringUtils.isNotEmpty(txn.getSplitTransactionDataId())
                            && !Utils.isLoanType(txn)) {
                        ivSplitTxn.setVisibility(View.VISIBLE);
                        ivSplitTxn.setImageResource(R.drawable.ic_split);
                        ivSplitTxn.setColorFilter(context.getResources().getColor(R.color.branevex_dark_green));
                    } else {
                        if (txn.isReimbursable()) {
                            ivSplitTxn.setVisibility(View.VISIBLE);
                            ivSplitTxn.setImageResource(R.drawable.ic_reimbursement);
                            if (txn.isReimbursed()) {
                                ivSplitTxn.setColorFilter(context.getResources().getColor(R.color.branevex_dark_green));
                            } else {
                                ivSplitTxn.setColorFilter(context.getResources().getColor(R.color.debit_color));
                            }
                        } else {
                            ivSplitTxn.setVisibility(View.GONE);
                        }

                    }
                }

                // Negative amounts are shown without their sign, and the colors swap compared with
                // positive amounts: credits get the debit or card title color, depending on
                // bankPrefixEnabled, and debits get the credit color. E.g. -250 on a debit shows
                // 250 in the credit color.
                if (amount < 0) {
                    amount = -1 * amount;
                    txnAmount.setTextColor(fragment.getResources().getColor(
                            isCredit ? (AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text) : R.color.credit_color));
                } else {
                    // Non-negative amounts keep their sign except cash-forward debits, which are
                    // negated. Plain debits get the debit or card title color, and credits and
                    // cash-forward debits get the credit color.
                    double multiplier = 1;
                    if (isDebitCashForward) {
                        multiplier = -1;
                    }

                    amount = amount * multiplier;
                    txnAmount.setTextColor(fragment.getResources().getColor(
                            (!isCredit && !isDebitCashForward) ?
                                    (AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text) : R.color.credit_color));
                }

                txnAmount.setText(Utils.getCurrencyFormat().format(amount));

                // The note is shown only for "automatic" rows.
                if (!"automatic".equalsIgnoreCase(txn.getTxnType())) {
                    txnAutomaticSource.setVisibility(View.GONE);
                } else {
                    txnAutomaticSource.setVisibility(View.VISIBLE);
                }
                // Hidden first so a recycled row does not keep a balance from its previous
                // transaction.
                txnBalanceAmount.setVisibility(View.GONE);

                // The running balance shows only when it is nonzero and the fragment asks for
                // debit totals; a balance of exactly 0.0 stays hidden.
                if (txn.getBalance() != 0.0 && fragment.showsDebitTotal()) {
                    txnBalanceAmount.setVisibility(View.VISIBLE);
                    txnBalanceAmount.setText(Utils.getCurrencyFormat().format(txn.getBalance()));
                }
            }
        }

        return rowView;
    }
}
