/*
 * Shows user transactions in a RecyclerView: each row has a category icon and name, account name,
 * amount, date and counterpart name. When the user has business accounts or billers, a row also
 * gets a business or personal label strip. The transaction list and account map are held by
 * reference and swapped by updateData or setData, and neither of these notifies the view. Category
 * names, icons and colours come from DataCache, and the label strip depends on the UserViewFilter
 * singleton. onCreateViewHolder records the layout's default icon size, which onBindViewHolder
 * puts back for bundled icons after a customized icon has resized a recycled row.
 */
package com.branevex.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.StringUtils;
import com.branevex.utils.AppStorage;
import com.branevex.whizlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public final class TransactionRecyclerAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Shared by all instances; formats a date as day, abbreviated month name and four-digit year.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    
    private List<UserTransaction> transactions;
    /**
     * Replaced by the constructor's map; account names are resolved through whichever map is
     * current.
     */
    private Map<String, UserAccount> accounts = new CaseInsensitiveMap<>();
    private UserViewFilter labelManager = UserViewFilter.getInstance();
    /**
     * The default icon size from the inflated layout, captured in onCreateViewHolder before any
     * bind.
     */
    private int defaultIconWidth;
    private int defaultIconHeight;
    
    public TransactionRecyclerAdapter(final Context context, List<UserTransaction> transactions, Map<String, UserAccount> accounts) {
        this.context = context;
        this.transactions = transactions;
        this.accounts = accounts;
    }

    /**
     * Only replaces the references; the caller must notify the adapter for visible rows to change.
     */
    public final void updateData(List<UserTransaction> transactions, Map<String, UserAccount> accounts) {
        this.transactions = transactions;
        this.accounts = accounts;
    }

    /**
     * Delegates to updateData, so it also leaves notification to the caller.
     */
    public final void setData(List<UserTransaction> transactions, Map<String, UserAccount> accounts) {
        updateData(transactions, accounts);
    }

    @Override
    public final int getItemCount() {
        return transactions != null ? transactions.size() : 0;
    }

    public final UserTransaction getItem(int position) {
        // Returns null when the list is null or the position is at or past its end.
        return transactions != null && position < transactions.size() ? transactions.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when items are inserted before
        // it.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // cast to the view holder
        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;

        // get your transaction
        if (position < transactions.size()) {
            // Positions past the end of the current list are left unbound. The last row hides its
            // divider and other rows show it again, since a recycled row may have been the last
            // one before.
            UserTransaction t = transactions.get(position);
            // set your category name text
            if (position == transactions.size()-1)
                viewHolder.divider.setVisibility(View.GONE);
            else
                viewHolder.divider.setVisibility(View.VISIBLE);

            viewHolder.categoryName.setText(DataCache.getInstance(context).getCategoryName(t.getCategoryId()));

            // The balance view is always hidden in this list.
            viewHolder.balance.setVisibility(View.GONE);

            // show hide business tag indicator
            if (labelManager != null &&
                    (labelManager.getBusinessAccountIds().size() > 0 ||
                            labelManager.getBusinessBillerIds().size() > 0)) {
                // The strip is shown only when the user has at least one business account or
                // biller. Then only a system label equal to "business", ignoring case, is coloured
                // as business, and anything else, including no label, is coloured as personal.
                viewHolder.labelIndicator.setVisibility(View.VISIBLE);

                // check if tag is business/personal and make sure only those txns flagged as business are shown as such. Default is personal
                String sTag = t.getSystemLabel();
                if (StringUtils.isNotEmpty(sTag) && sTag.equalsIgnoreCase("business")) {
                    viewHolder.labelIndicator.setBackgroundColor(context.getResources().getColor(R.color.label_business_color));
                } else {
                    viewHolder.labelIndicator.setBackgroundColor(context.getResources().getColor(R.color.label_personal_color));
                }

            } else {
                viewHolder.labelIndicator.setVisibility(View.GONE);
            }

            // set your account name text
            viewHolder.accountName.setText(t.getAccountName(accounts));

            // set your account amount without the fractional part
            viewHolder.amount.setText(Utils.getCurrencyFormatNoDecimals().format(t.getAmount()));

            // set your date
            if (t.getTxnDate() != null) {
                viewHolder.date.setText(dateFormat.format(t.getTxnDate()));
            } else {
                viewHolder.date.setText("Unknown Date");
            }

            // merchantName
            String merchantName = null;
            // Debit rows prefer the merchant, then the receiver, and credit rows prefer the
            // sender, then the merchant. A name that is null, empty or "unknown" in any case
            // counts as missing, and a placeholder is used when both are missing. Other message
            // types leave the name null.
            if ("debit-transaction".equalsIgnoreCase(t.getMsgType())) {
                merchantName = t.getMerchantName();
                if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown"))
                    merchantName = t.getReceiverName();
                if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown"))
                    merchantName = "Unknown Receiver";
            } else if ("credit-transaction".equalsIgnoreCase(t.getMsgType())) {
                merchantName = t.getSenderName();
                if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown"))
                    merchantName = t.getMerchantName();
                if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown"))
                    merchantName = "Unknown Sender";
            }
            viewHolder.merchantName.setText(StringUtils.capitalizeFirstLetter(merchantName));

            // Category Icon
            Category cat = DataCache.getInstance(context).getCategoriesById().get(t.getCategoryId());

            Drawable drawable = null;
            // Customized categories use an icon file from app storage, bundled ones use a drawable
            // found by name, and either path falls back to the unknown-category icon.
            if (cat != null && cat.isCustomized()) {
                AppStorage storage = new AppStorage(context);
                File file = storage.resolveFile("icon_cat_" + cat.getIconFileName(), false);
                if (file != null  && file.exists()) {
                    drawable = Drawable.createFromPath(file.getPath());
                }
            } else {
                // The name is lowercased and only letters and digits are kept, so an icon name of
                // "Food & Drinks" looks up "icon_cat_fooddrinks". A null category looks up
                // "icon_cat_unknown".
                String iconName = "icon_cat_"
                        + ((cat != null) ? cat.getIconFileName() : "unknown").toLowerCase().replaceAll("[^a-z0-9]+", "");
                final int resourceId = context.getResources().getIdentifier(iconName,
                        "drawable", context.getPackageName());
                if (resourceId != 0)
                    drawable = context.getResources().getDrawable(resourceId);
            }
            if (drawable == null) {
                drawable = context.getResources().getDrawable(R.drawable.icon_cat_unknown);
            }

            viewHolder.categoryIcon.setImageDrawable(drawable);
            // set size of image on resolution
            if (cat != null && cat.isCustomized()) {
                ViewGroup.LayoutParams params = viewHolder.categoryIcon.getLayoutParams();
                // Customized icons are sized for the device from the icon's top padding, and the
                // params object is changed in place.
                int iconSize = Utils.getIconDimensionOnDevice(context, false, viewHolder.categoryIcon.getPaddingTop());
                params.height = iconSize;
                params.width = iconSize;
            } else {
                ViewGroup.LayoutParams params = viewHolder.categoryIcon.getLayoutParams();
                // Bundled icons get the default size back, because a recycled view may still carry
                // a customized icon's size.
                params.height = defaultIconHeight;
                params.width = defaultIconWidth;
                viewHolder.categoryIcon.setLayoutParams(params);
            }

            // add appropriate color code
            if (cat != null) {
                // The background must be a LayerDrawable, and its circle layer takes the category
                // colour.
                LayerDrawable ld = (LayerDrawable) viewHolder.categoryIcon.getBackground();
                Utils.prepareIconBackground(ld, R.drawable.circle_dynamic_color, cat.getColorCode());
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate your view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reimbursable, parent, false);
        TransactionViewHolder viewHolder = new TransactionViewHolder(view);
        ViewGroup.LayoutParams iconParams = viewHolder.categoryIcon.getLayoutParams();
        // Every holder comes from the same layout, so each creation records the same defaults.
        defaultIconWidth = iconParams.width;
        defaultIconHeight = iconParams.height;
        return viewHolder;
    }
}
