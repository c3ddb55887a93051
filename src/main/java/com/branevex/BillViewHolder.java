/*
 * Holds the views of one bill card so that BillsAdapter can bind a row without repeating lookups.
 * Every lookup happens once, in the constructor. The card has two areas: detailsSection for a bill
 * and userMessageArea for the alert card. The adapter shows exactly one of them per row. The
 * containers and buttons found here have their visibility and click listeners set by
 * BillsAdapter.bindActions.
 */
package com.branevex;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.whizlib.R;

public final class BillViewHolder extends RecyclerView.ViewHolder {

    protected final CardView cardView;
    protected final TextView billName;
    protected final TextView amountText;
    protected final TextView dateText;
    protected final ImageView billerIcon;
    protected final TextView accountIdText;
    protected final TextView labelText;
    protected final TextView disclaimerText;
    protected final TextView dueStatusText;
    protected final TextView dayCountText;
    protected final ImageView editButton;
    protected final Button markPaidButton;
    protected final LinearLayout payNowContainer;
    protected final LinearLayout historyAction;
    final LinearLayout billInfoContainer;
    final BillsAdapter adapter;

    protected LinearLayout editLayout;

    protected LinearLayout actionContainer;

    protected Button payButton;

    /**
     * Toggled as a pair: a bill row shows detailsSection and hides userMessageArea, and the alert
     * card does the reverse.
     */
    protected View detailsSection, userMessageArea;

    /**
     * All views are found in R.layout.user_bill_details_item, the only layout BillsAdapter
     * inflates for this holder.
     */
    public BillViewHolder(BillsAdapter dataAdapter, View itemView) {
        super(itemView);
        this.adapter = dataAdapter;
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        // These two views are looked up inside the card rather than the whole item, so card_view
        // must be present in the layout or these calls throw.
        detailsSection = cardView.findViewById(R.id.details_section);
        userMessageArea = cardView.findViewById(R.id.user_message_display_area);
        billName = (TextView) itemView.findViewById(R.id.bill_name);
        amountText = (TextView) itemView.findViewById(R.id.item_amount);
        dateText = (TextView) itemView.findViewById(R.id.item_date);
        billerIcon = (ImageView) itemView.findViewById(R.id.biller_icon_image);
        accountIdText = (TextView) itemView.findViewById(R.id.biller_account_id);
        labelText = (TextView) itemView.findViewById(R.id.biller_label_tv);
        disclaimerText = (TextView) itemView.findViewById(R.id.amount_disclaimer);
        dueStatusText = (TextView) itemView.findViewById(R.id.bill_status_day_text);
        dayCountText = (TextView) itemView.findViewById(R.id.bill_status_day_count);
        // historyAction, actionContainer and payNowContainer are containers whose visibility
        // bindActions switches per bill. The buttons inside them get their listeners there.
        historyAction = (LinearLayout) itemView.findViewById(R.id.lyt_action_bill_history);
        billInfoContainer = (LinearLayout) itemView.findViewById(R.id.bill_info_container);
        editLayout = (LinearLayout) itemView.findViewById(R.id.bill_edit_layout);
        editButton = (ImageView) itemView.findViewById(R.id.btn_user_bill_edit);
        actionContainer = (LinearLayout) itemView.findViewById(R.id.action_container);
        markPaidButton = (Button) itemView.findViewById(R.id.btn_action_mark_paid);
        payButton = (Button) itemView.findViewById(R.id.bill_pay_text);
        payNowContainer = (LinearLayout) itemView.findViewById(R.id.pay_now_action_container);
    }
}
