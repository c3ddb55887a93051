/*
 * RecyclerView holder for a transaction row. It looks up the date, amount, label, balance,
 * account, merchant, category and divider views once, at construction. It also tags the row view
 * with "listItem" and makes it clickable, so taps on the row are delivered.
 */
package com.branevex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

public class TransactionViewHolder extends RecyclerView.ViewHolder {
    public View rowView;
    TextView date;
    TextView amount;
    View labelIndicator;
    TextView balance;
    TextView accountName;
    TextView merchantName;
    ImageView categoryIcon;
    TextView categoryName;
    View divider;

    public TransactionViewHolder(View itemView) {
        super(itemView);
        this.rowView = itemView;
        this.date = (TextView) itemView.findViewById(R.id.txnDate);
        this.amount = (TextView) itemView.findViewById(R.id.txnAmount);
        this.labelIndicator = itemView.findViewById(R.id.txn_label_indicator);
        this.balance = (TextView) itemView.findViewById(R.id.balance_amount);
        this.accountName = (TextView) itemView.findViewById(R.id.txnAccountName);
        this.merchantName = (TextView) itemView.findViewById(R.id.txnMerchantName);
        this.categoryIcon = (ImageView) itemView.findViewById(R.id.txn_category_icon);
        this.categoryName = (TextView) itemView.findViewById(R.id.txn_category_name);
        this.divider = itemView.findViewById(R.id.divider);
        // This string tag takes the view's only setTag(Object) slot. Code that checks for a row
        // can compare against "listItem", but nothing else can be stored there.
        itemView.setTag("listItem");
        itemView.setClickable(true);
    }
}
