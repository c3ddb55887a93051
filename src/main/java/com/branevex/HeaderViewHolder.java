/*
 * Holds the views of the header row in the reimbursable group list, finding them by view ids taken
 * from the owning adapter. The icon is wired to the adapter's mark-all click listener. The row is
 * tagged "header" so it can be told apart from item rows.
 */
package com.branevex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.adapters.TransactionViewHolder;

public final class HeaderViewHolder extends TransactionViewHolder {

    final ReimbursableGroupAdapter owner;

    public TextView titleView;
    TextView subtitleView;
    ImageView helpIcon;

    public HeaderViewHolder(ReimbursableGroupAdapter owner, View itemView) {
        super(itemView);
        this.owner = owner;
        titleView = (TextView) itemView.findViewById(owner.titleViewId);
        helpIcon = (ImageView) itemView.findViewById(owner.subtitleViewId);
        subtitleView = (TextView) itemView.findViewById(owner.itemLimit);
        helpIcon.setClickable(true);
        helpIcon.setOnClickListener(owner.markAllClickListener);
        itemView.setTag("header");
    }
}
