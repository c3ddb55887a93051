/*
 * Binds a list of user notifications to RecyclerView cards, each showing the linked transaction's
 * name, category icon, bank, amount, date and message. onCreateViewHolder inflates
 * notification_item into a NotificationViewHolder, and onBindViewHolder fills it and attaches a
 * DismissClickListener plus one action listener chosen by notification type. Those listeners reach
 * back into this adapter's package-private fields: they use activity for logging and navigation,
 * and the dismiss listener removes entries from notifications and fills notificationDao and
 * connectionSource on first use. updateNotifications swaps in a whole new list and redraws every
 * card.
 */
package com.branevex;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.AppStorage;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.util.List;

/**
 * Bind the data to view items.
 */
public final class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The host screen supplies resources, the data cache, event logging, activity starts, and the
     * finish call made when the list empties.
     */
    final BaseActivity activity;
    /**
     * The list is held by reference, so a dismiss removes the entry from the same list object the
     * caller passed in.
     */
    List<UserNotification> notifications;
    /**
     * Stays null until the first dismiss creates it from connectionSource.
     */
    UserNotificationDao notificationDao;
    ConnectionSource connectionSource;


    public NotificationAdapter(final BaseActivity activity, List<UserNotification> notifications) {
        this.activity = activity;
        this.notifications = notifications;

    }

    /**
     * Update / change the payload list.
     *
     * @param list the new payload list.
     */
    public void updateNotifications(List<UserNotification> list) {
        this.notifications = list;
        // A full refresh rebinds every visible card, with no per-item animation.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item, viewGroup, false);
        NotificationViewHolder notificationViewHolder = new NotificationViewHolder(this, view);
        return notificationViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder creates only this holder type, whatever the
        // viewType.
        final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;

        final UserNotification notification = notifications.get(position);
        // txn is used below without a null check, so each notification needs a linked transaction;
        // bank may be null and is handled.
        final UserTransaction txn = notification.getLinkedTxn();
        final Bank bank = notification.getLinkedBank();

        // Only the three known types set the colour and title, so any other type keeps what a
        // recycled view showed before.
        if (UserNotification.ACCOUNT_MISSING == notification.getType()) {
            notificationViewHolder.card.setCardBackgroundColor(activity.getResources().getColor(R.color.screen1_bg));

            notificationViewHolder.notificationType.setText("Missing Bank Account Number");

        } else if (UserNotification.BILL_PAY == notification.getType()) {
            notificationViewHolder.card.setCardBackgroundColor(activity.getResources().getColor(R.color.screen2_bg));

            notificationViewHolder.notificationType.setText("Is this a Bill Payment?");
        } else if (UserNotification.NEW_BILL == notification.getType()) {
            notificationViewHolder.card.setCardBackgroundColor(activity.getResources().getColor(R.color.screen3_bg));

            notificationViewHolder.notificationType.setText("Is this a new Bill?");
        }

        // get merchant/txn name to display.
        String displayStr = txn.getMerchantName();

        // The name falls back from merchant name to receiver name to a payment-type label; a step
        // is skipped when its value is null, empty or "unknown" in any letter case.
        if (displayStr == null || displayStr.length() == 0 || displayStr.equalsIgnoreCase("unknown")) {
            displayStr = txn.getReceiverName();
        }

        if (displayStr == null || displayStr.length() == 0 || displayStr.equalsIgnoreCase("unknown")) {
            displayStr = Utils.getDisplayStr(txn.getPaymentType(), "Unknown");
            // For example, if getDisplayStr returns "Card", the card reads "Card Payment".
            displayStr = displayStr + " Payment";
        }

        notificationViewHolder.merchantText.setText(displayStr);

        // The lookup returns null when the category id is not cached; the icon branches and the
        // background step below both allow for that.
        Category category = DataCache.getInstance(activity).getCategoriesById().get(txn.getCategoryId());
        Drawable icon = null;

        if (category != null && category.isCustomized()) {
            // Application Storage utility object.
            AppStorage appStore = new AppStorage(activity);

            // if user customized the category icon,
            // resolve it from app storage.
            File file = appStore.resolveFile("icon_cat_" + category.getIconFileName(), false);
            // createFromPath returns null when the file cannot be decoded, which leaves the icon
            // empty.
            icon = Drawable.createFromPath(file.getPath());

        } else {

            // resolve resource.
            String iconResourceName = "icon_cat_";
            // The name is lowercased, then every character other than a lowercase letter or digit
            // is dropped. For example, "Food-Drink" becomes "icon_cat_fooddrink".
            iconResourceName += (category != null ? category.getIconFileName() : "unknown").toLowerCase().replaceAll("[^a-z0-9]+", "");

            // getIdentifier returns 0 when no drawable has that name, and in that case icon stays
            // null.
            int resourceId = activity.getResources().getIdentifier(iconResourceName, "drawable", activity.getPackageName());

            // only load the drawable if the resource exists.
            if (resourceId != 0) {
                // A new-bill card whose category resolves to the generic unknown icon shows the
                // bills-and-utilities icon instead.
                icon = resourceId == R.drawable.icon_cat_unknown && notification.getType() == UserNotification.NEW_BILL
                        ? activity.getResources().getDrawable(R.drawable.icon_cat_billsutilities) : activity.getResources().getDrawable(resourceId);
            }

        }

        notificationViewHolder.categoryIcon.setImageDrawable(icon);

        if (category != null) {
            // prepare the icon circular background with category color code.
            Utils.prepareIconBackground((LayerDrawable) notificationViewHolder.categoryIcon.getBackground(), R.drawable.circle_dynamic_color, category.getColorCode());
        }

        if (bank != null) {
            // bank
            String bankLogoStr = bank.getName() != null ? bank.getName().toLowerCase().replaceAll("[^a-z0-9]+", "_") : null;
            // For a bank named "State Bank" the lookup name is "bank_state_bank"; a null name
            // gives an empty string, which falls through to bank_unknown.
            bankLogoStr = bankLogoStr != null ? "bank_" + bankLogoStr : "";

            // resolve the drawable resource id.
            int bankResourceId = activity.getResources().getIdentifier(bankLogoStr, "drawable", activity.getPackageName());

            // set bank icon or default.
            if (bankResourceId > 0) {
                notificationViewHolder.bankIcon.setImageResource(bankResourceId);
            } else {
                notificationViewHolder.bankIcon.setImageResource(R.drawable.bank_unknown);
            }

            notificationViewHolder.accountText.setText(bank.getName() + " Bank");

        } else {

            // set bank icon or default for unknown.
            notificationViewHolder.bankIcon.setImageResource(R.drawable.bank_unknown);
            // With no linked bank, the account line shows the transaction's address instead.
            notificationViewHolder.accountText.setText(txn.getAddress());

        }

        // New-bill cards show the amount due rather than the transaction amount.
        double dispAmount = Utils.getAmount(activity,txn);
        if(notification.getType()==UserNotification.NEW_BILL){
            dispAmount = txn.getTotAmountDue();
        }

        boolean isDebitTxn = "debit-transaction".equalsIgnoreCase(txn.getMsgType()) ? true : false;
        // The flag is 1 only for a debit whose transaction type is cash-forward, and 0 otherwise.
        int cashForwardFlag = "debit-transaction".equalsIgnoreCase(txn.getMsgType()) && "cash-forward".equalsIgnoreCase(txn.getTxnType()) ? 1 : 0;

        if (dispAmount < 0) {
            // A negative amount is shown as positive, in the debit colour for debits (the card
            // title colour when bankPrefixEnabled is false) and in the credit colour otherwise.
            dispAmount *= -1;

            notificationViewHolder.txnAmount.setTextColor(activity.getResources().getColor(isDebitTxn ?
                    AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text : R.color.credit_color));

        } else {

            // negate the amount for cash-forward debits.
            dispAmount *= 1 - (2 * cashForwardFlag);

            // Here 1 - 2*flag is -1 for cash-forward debits and 1 otherwise, so 250.0 becomes
            // -250.0 only in that case. The colours mirror the negative branch: non-debits get the
            // debit or title colour, and debits get the credit colour.
            notificationViewHolder.txnAmount.setTextColor(activity.getResources().getColor(!isDebitTxn && cashForwardFlag == 0 ?
                    AppConfig.bankPrefixEnabled ? R.color.debit_color : R.color.card_title_text : R.color.credit_color));
        }

        // At this point the value is negative only for a cash-forward debit whose amount was not
        // negative.
        notificationViewHolder.txnAmount.setText(Utils.getCurrencyFormat().format(dispAmount));

        notificationViewHolder.txnType.setText(DataCache.getInstance(activity).getCategoryName(txn.getCategoryId()));

        // A new-bill card with a due date shows "Due on:" and the date only; other cards show date
        // and time from txnDate, falling back to getDate when txnDate is null.
        if (notification.getType() == UserNotification.NEW_BILL && txn.getDueDate() != null) {
            notificationViewHolder.txnDate.setText("Due on: " + DateUtils.displayDateFormat.format(txn.getDueDate()));

        } else {
            notificationViewHolder.txnDate.setText(DateUtils.displayDateTimeFormat.format(txn.getTxnDate() != null ? txn.getTxnDate() : txn.getDate()));
        }

        notificationViewHolder.txnSms.setText(txn.getMsg());

        // dismiss button
        notificationViewHolder.dismissButton.setOnClickListener(new DismissClickListener(this, notification));

        // Listeners are created on every bind, so a recycled view acts on the notification it now
        // shows; an unknown type keeps the previous action label and listener.
        if (UserNotification.ACCOUNT_MISSING == notification.getType()) {
            // action button
            notificationViewHolder.actionButton.setText("Link Account");

            // action button
            notificationViewHolder.actionButton.setOnClickListener(new LinkAccountClickListener(this, notification));

        } else if (UserNotification.BILL_PAY == notification.getType()) {

            notificationViewHolder.actionButton.setText("Yes, Mark Biller");

            // action button
            notificationViewHolder.actionButton.setOnClickListener(new BillPayClickListener(this, notification));

        } else if (UserNotification.NEW_BILL == notification.getType()) {

            notificationViewHolder.actionButton.setText("Yes, Link Biller");

            // action button
            notificationViewHolder.actionButton.setOnClickListener(new NewBillClickListener(this, notification));

        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the current list, so it drops as soon as a dismiss removes an
        // entry.
        return notifications.size();
    }
}
