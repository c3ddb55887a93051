/*
 * Builds the rows of a split group's spending timeline: for each SplitTransactionData item it
 * shows the category icon and name, description, date, who paid, the total paid and the viewer's
 * share. Category data and payer names come from DataCache. Whether a row reads "You paid" depends
 * on the Contact passed in, compared with each item's payer phone number. The context must be a
 * BaseActivity, because rows are inflated with its layout inflater.
 */
package com.branevex.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.utils.AppStorage;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class SplitTransactionAdapter extends ArrayAdapter<SplitTransactionData>
{
    /**
     * The viewer; its phone number decides whether a row reads "You paid".
     */
    Contact contact;
    public SplitTransactionAdapter(Context context, int splitGroupTimelineRowResId, List<SplitTransactionData> splitTransactions, Contact contact)
    {
        super(context, 0, splitTransactions);
        this.contact = contact;
    }
    @Override
    public final int getCount()
    {
        int ret = 0;
        try
        {
            // Any exception from the superclass count is caught and reported as an empty list.
            ret = super.getCount();
        }
        catch (Exception ex)
        {
            ret = 0;
        }
        return ret;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView;
        // Views are looked up again on every bind, since there is no holder; recycling only skips
        // inflation.
        if (convertView == null)
        {
            rowView = ((BaseActivity)this.getContext()).getLayoutInflater().inflate(R.layout.split_groups_timeline_item, parent, false);
        }
        else
            rowView = convertView;

        Context context = this.getContext();

        SplitTransactionData item = getItem(position);
        final ImageView categoryIcon = (ImageView) rowView.findViewById(R.id.txn_category_icon);
        final TextView categoryName = (TextView) rowView.findViewById(R.id.txn_category_name);
        final TextView paidWhere =  (TextView) rowView.findViewById(R.id.paidWhere);
        final TextView whoPaid = (TextView) rowView.findViewById(R.id.whoPaid);
        final TextView labelYourShare = (TextView) rowView.findViewById(R.id.yourShare);
        final TextView txnDate = (TextView) rowView.findViewById(R.id.txnDate);
        final TextView totalPaidAmount = (TextView) rowView.findViewById(R.id.totalPaidAmount);
        final TextView yourShareAmount = (TextView) rowView.findViewById(R.id.yourShareAmount);
        final TextView splitAmount = (TextView) rowView.findViewById(R.id.splitAmount);

        Category cat = DataCache.getInstance(context).getCategoriesById().get(item.getCategoryId());

        Drawable drawable = null;
        // Customized categories load an icon file named "icon_cat_" plus the icon file name from
        // app storage; a missing file leaves drawable null for the fallback below.
        if (cat != null && cat.isCustomized()) {
            AppStorage storage = new AppStorage(context);
            File file = storage.resolveFile(
                    "icon_cat_" + cat.getIconFileName(), false);
            if (file != null && file.exists()) {
                drawable = Drawable.createFromPath(file.getPath());
            }
        } else {
            // Bundled icons are found by resource name with every run of characters outside
            // lowercase a-z and 0-9 removed, so "fuel_station" looks up "icon_cat_fuelstation" and
            // a null category looks up "icon_cat_unknown".
            String iconName = "icon_cat_"
                    + ((cat != null) ? cat.getIconFileName() : "unknown").replaceAll(
                    "[^a-z0-9]+",
                    "");
            final int resourceId = context.getResources().getIdentifier(iconName,
                    "drawable", context.getPackageName());
            if (resourceId != 0) {
                drawable = context.getResources().getDrawable(resourceId);
            }
        }
        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.drawable.icon_cat_unknown);
        }

        categoryIcon.setImageDrawable(drawable);

        // add appropriate color code
        if (cat != null) {
            // The icon background must be a LayerDrawable, and its circle layer is tinted with the
            // category colour.
            LayerDrawable ld = (LayerDrawable) categoryIcon.getBackground();
            Utils.prepareIconBackground(ld, R.drawable.circle_dynamic_color, cat.getColorCode());
        }

        categoryName.setText(DataCache.getInstance(context).getCategoryName(item.getCategoryId()));
        paidWhere.setText(item.getShortDescription());
        // The transaction date is a millisecond timestamp, as new Date(long) expects.
        txnDate.setText( DateUtils.formatShortDate( new Date( item.getTransactionDate() )) );
        // Any payer other than the viewer is looked up in DataCache, and that contact must be
        // present there for its name to be shown.
        if (item.getPaidBy().equals(this.contact.getPhoneNumber()))
        {
            whoPaid.setText("You paid");
            // Both branches show the split amount the same way; "NA" appears when the item has no
            // split transaction.
            if (item.getSplitTransaction() != null)
                yourShareAmount.setText(Utils.getCurrencyFormatNoDecimals().format(item.getSplitTransaction().getSplitAmount()));
            else
                yourShareAmount.setText("NA");
        }
        else
        {
            whoPaid.setText( DataCache.getInstance(this.getContext()).getContact(item.getPaidBy()).getName() + " paid");
            if (item.getSplitTransaction() != null)
                yourShareAmount.setText(Utils.getCurrencyFormatNoDecimals().format(item.getSplitTransaction().getSplitAmount()));
            else
                yourShareAmount.setText("NA");
        }

        // The total is formatted without its fractional part.
        totalPaidAmount.setText(Utils.getCurrencyFormatNoDecimals().format(item.getOriginalPaymentAmount()));

        return rowView;
    }
}
