/*
 * List adapter that renders user transactions as rows. Each row shows the date, amount, account
 * name, category name and icon, a counterpart name, a business or personal label strip and a
 * refund notice. Rows are reused through a TransactionRowHolder kept in the view tag, and each
 * visible field is set again on every bind. Category names and icons come from the DataCache
 * singleton, and account names come from the map given to the constructor or setData. setData only
 * swaps the references, so callers must call notifyDataSetChanged afterwards for the list to
 * redraw.
 */
package com.branevex.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public final class TransactionListAdapter extends BaseAdapter
{
    /**
     * Formats a date as a two-digit day, a short month name and a four-digit year, using the
     * default locale. One instance is shared by all adapters. SimpleDateFormat is not thread-safe,
     * so use it only from the thread that binds rows.
     */
    private static final SimpleDateFormat dateFormat;
    static
    {
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
    }
    /**
     * Looks keys up without regard to case by default. The constructor and setData replace it with
     * the caller's map.
     */
    private Map<String, UserAccount> accounts = new CaseInsensitiveMap<UserAccount>();
    private final Context context;

    /**
     * Read once at construction. Its business account ids and biller ids decide whether the label
     * strip is shown.
     */
    private UserViewFilter selectionState = UserViewFilter.getInstance();

    private List<UserTransaction> transactions;
    
    public TransactionListAdapter(final Context context, final List<UserTransaction> transactions, final Map<String, UserAccount> accounts) {
        this.context = context;
        this.transactions = transactions;
        this.accounts = accounts;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows may be disabled, so it asks isEnabled for
        // each row.
        return false;
    }

    @Override
    public final int getCount() {
        if (this.transactions != null) {
            return this.transactions.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(final int position) {
        // An out-of-range position returns null instead of throwing.
        if (this.transactions != null && position < this.transactions.size()) {
            return this.transactions.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the row id, so ids change whenever the data changes.
        return position;
    }

    @Override
    public final View getView(final int position, View itemView, final ViewGroup parent) {
        final TransactionRowHolder transactionRowHolder;
        if (itemView == null) {
            // Inflated against the parent but not attached to it, so the parent's layout params
            // apply to the row.
            itemView = LayoutInflater.from(this.context).inflate(R.layout.item_reimbursable, parent, false);
            itemView.setTag(transactionRowHolder = new TransactionRowHolder());
            transactionRowHolder.dateView = (TextView)itemView.findViewById(R.id.txnDate);
            transactionRowHolder.amountView = (TextView)itemView.findViewById(R.id.txnAmount);
            transactionRowHolder.labelIndicator = itemView.findViewById(R.id.txn_label_indicator);
            transactionRowHolder.balanceView = (TextView)itemView.findViewById(R.id.balance_amount);
            transactionRowHolder.accountView = (TextView)itemView.findViewById(R.id.txnAccountName);
            transactionRowHolder.merchantView = (TextView)itemView.findViewById(R.id.txnMerchantName);
            transactionRowHolder.categoryIcon = (ImageView)itemView.findViewById(R.id.txn_category_icon);
            transactionRowHolder.categoryNameView = (TextView)itemView.findViewById(R.id.txn_category_name);
            transactionRowHolder.divider = itemView.findViewById(R.id.divider);
            transactionRowHolder.refundMsgView = itemView.findViewById(R.id.refund_reversal_msg);
        }
        else {
            transactionRowHolder = (TransactionRowHolder)itemView.getTag();
        }
        // For a position past the end of the list, the row is returned as it was, without
        // rebinding.
        if (position < this.transactions.size()) {
            final UserTransaction userTransaction = this.transactions.get(position);
            transactionRowHolder.categoryNameView.setText(DataCache.getInstance(context).getCategoryName(userTransaction.getCategoryId()));
            // The balance line is always hidden in this list.
            transactionRowHolder.balanceView.setVisibility(View.GONE);
            // Both reversal types show the same refund message. Every other type hides it.
            if ("refund-reversal".equalsIgnoreCase(userTransaction.getTxnType()) || "cash-withdrawal-reversal".equalsIgnoreCase(userTransaction.getTxnType())) {
                transactionRowHolder.refundMsgView.setVisibility(View.VISIBLE);
            }
            else {
                transactionRowHolder.refundMsgView.setVisibility(View.GONE);
            }
            // The strip appears only when the filter has at least one business account id or
            // biller id. It is then coloured as business when the system label is "business",
            // ignoring case, and as personal otherwise.
            if (this.selectionState == null || (this.selectionState.getBusinessAccountIds().size() <= 0 && this.selectionState.getBusinessBillerIds().size() <= 0)) {
                transactionRowHolder.labelIndicator.setVisibility(View.GONE);
            }
            else {
                transactionRowHolder.labelIndicator.setVisibility(View.VISIBLE);
                final String systemLabel = userTransaction.getSystemLabel();
                if (StringUtils.isNotEmpty(systemLabel) && systemLabel.equalsIgnoreCase("business")) {
                    transactionRowHolder.labelIndicator.setBackgroundColor(context.getResources().getColor(R.color.label_business_color));
                }
                else {
                    transactionRowHolder.labelIndicator.setBackgroundColor(context.getResources().getColor(R.color.label_personal_color));
                }
            }
            transactionRowHolder.accountView.setText(userTransaction.getAccountName(this.accounts));
            // Amounts are shown without decimals, using the shared currency format.
            transactionRowHolder.amountView.setText(Utils.getCurrencyFormatNoDecimals().format(userTransaction.getAmount()));
            if (userTransaction.getTxnDate() != null) {
                transactionRowHolder.dateView.setText(dateFormat.format(userTransaction.getTxnDate()));
            }
            else {
                transactionRowHolder.dateView.setText("Unknown Date");
            }
            String merchantName = null;
            // Debits prefer the merchant name, then the receiver. Credits prefer the sender, then
            // the merchant. A name counts as missing when it is null, empty or "unknown" in any
            // case. For example, a debit with merchant "UNKNOWN" and receiver "Corner Shop" shows
            // "Corner Shop".
            if ("debit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
                merchantName = userTransaction.getMerchantName();
                if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
                    merchantName = userTransaction.getReceiverName();
                }
                if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
                    merchantName = "Unknown Receiver";
                }
            }
            else if ("credit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
                merchantName = userTransaction.getSenderName();
                if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
                    merchantName = userTransaction.getMerchantName();
                }
                if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
                    merchantName = "Unknown Sender";
                }
            }
            // Loan subtypes wrap the name in a phrase that gives the direction of the loan. Any
            // other subtype shows the name with its first letter capitalized.
            if (userTransaction.getMsgSubType().equalsIgnoreCase("loan-given-returned")) {
                transactionRowHolder.merchantView.setText("Loan returned by " + merchantName);
            } else if (userTransaction.getMsgSubType().equalsIgnoreCase("loan-taken")) {
                transactionRowHolder.merchantView.setText("Loan taken from " + merchantName);
            } else if (userTransaction.getMsgSubType().equalsIgnoreCase("loan-taken-returned")) {
                transactionRowHolder.merchantView.setText("Loan returned to " + merchantName);
            } else if (userTransaction.getMsgSubType().equalsIgnoreCase("loan-given")) {
                transactionRowHolder.merchantView.setText("Loan given to " + merchantName);
            } else {
                transactionRowHolder.merchantView.setText(StringUtils.capitalizeFirstLetter(merchantName));
            }
            // The same category id drives the category name set above. A category missing from the
            // cache falls through to the "unknown" icon name.
            final Category category = DataCache.getInstance(context).getCategoriesById().get(userTransaction.getCategoryId());
            Drawable drawable;
            if (category != null && category.isCustomized()) {
                // Transaction rows use files with the "icon_cat_" prefix, unlike the
                // "icon_lg_cat_" files used by the category screens.
                final File resolveFile = new AppStorage(this.context).resolveFile("icon_cat_" + category.getIconFileName(), false);
                if (resolveFile != null && resolveFile.exists()) {
                    drawable = Drawable.createFromPath(resolveFile.getPath());
                }
                else {
                    drawable = null;
                }
            }
            else {
                String iconFileName;
                if (category != null) {
                    iconFileName = category.getIconFileName();
                }
                else {
                    iconFileName = "unknown";
                }
                // The name is lower-cased and stripped of anything outside a-z and 0-9. For
                // example, "Fuel & Gas" becomes icon_cat_fuelgas.
                final String resourceName = "icon_cat_" + iconFileName.toLowerCase().replaceAll("[^a-z0-9]+", "");
                final int identifier = this.context.getResources().getIdentifier(resourceName, "drawable", this.context.getPackageName());
                if (identifier != 0) {
                    drawable = this.context.getResources().getDrawable(identifier);
                }
                else {
                    drawable = null;
                }
            }
            Drawable drawable2;
            // Any failed lookup, whether a missing file or a missing resource, ends at
            // icon_cat_unknown.
            if (drawable == null) {
                drawable2 = this.context.getResources().getDrawable(R.drawable.icon_cat_unknown);
            }
            else {
                drawable2 = drawable;
            }
            transactionRowHolder.categoryIcon.setImageDrawable(drawable2);
            // Custom file icons get a fixed size from the device helper. Resource icons are reset
            // to WRAP_CONTENT, so a recycled row does not keep the fixed size.
            if (category != null && category.isCustomized()) {
                final ViewGroup.LayoutParams layoutParams = transactionRowHolder.categoryIcon.getLayoutParams();
                layoutParams.height = layoutParams.width = Utils.getIconDimensionOnDevice(this.context, false, transactionRowHolder.categoryIcon.getPaddingTop());
            }
            else {
                final ViewGroup.LayoutParams layoutParams = transactionRowHolder.categoryIcon.getLayoutParams();
                layoutParams.height = layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                transactionRowHolder.categoryIcon.setLayoutParams(layoutParams);
            }
            // Without a category, the icon background is left as it was from the row's previous
            // bind.
            if (category != null) {
                Utils.prepareIconBackground((LayerDrawable)transactionRowHolder.categoryIcon.getBackground(), R.drawable.circle_dynamic_color, category.getColorCode());
            }
        }
        return itemView;
    }

    public final void setData(final List<UserTransaction> transactions, final Map<String, UserAccount> accounts) {
        this.transactions = transactions;
        this.accounts = accounts;
    }
}
