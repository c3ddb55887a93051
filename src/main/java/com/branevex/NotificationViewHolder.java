/*
 * Holds the views of one notification card, looked up once by id from the inflated
 * notification_item layout. NotificationAdapter's onBindViewHolder can then fill them on each bind
 * without searching the view tree again. Every field is set only in the constructor, and the
 * adapter reference is stored but not read here.
 */
package com.branevex;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

/**
 * View holder will hold the reference of items.
 */
public final class NotificationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set from onCreateViewHolder to the adapter that created this holder.
     */
    final NotificationAdapter adapter;
    protected CardView card;
    protected TextView notificationType;
    protected ImageView categoryIcon;
    protected TextView merchantText;
    protected TextView txnType;
    protected TextView txnAmount;
    protected TextView txnDate;
    protected TextView accountText;
    protected ImageView bankIcon;
    protected TextView txnSms;
    protected Button dismissButton;
    protected Button actionButton;

    public NotificationViewHolder(NotificationAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // Each id must exist in the layout with the cast view type, since findViewById returns
        // null for an absent id.
        card = (CardView) itemView.findViewById(R.id.card_view);
        notificationType = (TextView) itemView.findViewById(R.id.notification_type);
        categoryIcon = (ImageView) itemView.findViewById(R.id.icon_category);
        merchantText = (TextView) itemView.findViewById(R.id.merchant_text);
        txnType = (TextView) itemView.findViewById(R.id.txn_type);
        txnAmount = (TextView) itemView.findViewById(R.id.txn_amount);
        txnDate = (TextView) itemView.findViewById(R.id.txn_date);
        accountText = (TextView) itemView.findViewById(R.id.account_text);
        bankIcon = (ImageView) itemView.findViewById(R.id.icon_bank);
        txnSms = (TextView) itemView.findViewById(R.id.txn_sms);
        // Both buttons get their listeners in each bind rather than here, because a recycled
        // holder shows a different notification.
        dismissButton = (Button) itemView.findViewById(R.id.btn_dismiss);
        actionButton = (Button) itemView.findViewById(R.id.btn_action);
    }
}
