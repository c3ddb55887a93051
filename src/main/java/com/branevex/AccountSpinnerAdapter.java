/*
 * Builds the rows of a spinner of user billers, using the same layout for the closed view and the
 * dropdown. The last list entry is always drawn as an "Add New" row instead of a biller, so the
 * caller must put that entry last. Every other row looks up the bill stored under the user
 * biller's id to show a due date and amount. Its icon comes from a bundled drawable named after
 * the biller, then from a remote logo loaded by ImageLoader, then from a generic fallback.
 */
package com.branevex;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.model.Biller;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public final class AccountSpinnerAdapter extends ArrayAdapter<UserBiller> {
    /**
     * Stores the same list reference that is handed to ArrayAdapter, so buildView and the
     * adapter's count read one list. sparsedUserBills may be null, and rows then show no bill
     * details.
     */
    public AccountSpinnerAdapter(BaseActivity baseActivity, int textViewResourceId,
                                 List<UserBiller> objects, SparseArray<UserBill> sparsedUserBills) {
        super(baseActivity, textViewResourceId, objects);
        billers = objects;
        bills = sparsedUserBills;
        activity = baseActivity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Delegates to buildView so that open dropdown rows look exactly like the selected row.
     */
    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Same builder as the dropdown, so both spinner states stay consistent.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Reuses convertView when one is given. Because views are recycled, each branch resets
     * visibility, text colour, icon and background that a previous row may have changed.
     */
    private View buildView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.add_txn_account_item, parent, false);

        TextView bankName = (TextView) view.findViewById(R.id.bank_name);
        TextView accountName = (TextView) view.findViewById(R.id.account_name);
        ImageView accountIcon = (ImageView) view.findViewById(R.id.account_icon);
        TextView dueDate = (TextView) view.findViewById(R.id.due_date);
        TextView currentBalance = (TextView) view.findViewById(R.id.current_balance);
        LinearLayout secondLevelLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        // The last entry is the "Add New" item
        if (index == billers.size() - 1) {
            // Position alone selects this row. With four entries, index 3 becomes the add row,
            // whatever biller object sits there.
            dueDate.setVisibility(View.GONE);
            currentBalance.setVisibility(View.GONE);
            secondLevelLayout.setVisibility(View.GONE);
            bankName.setText("Add New");
            bankName.setTextColor(activity.getResources().getColor(R.color.white));
            accountIcon.setImageResource(R.drawable.ic_action_add);
            accountIcon.setBackgroundResource(R.drawable.circle_white);
            view.setBackgroundColor(activity.getResources().getColor(R.color.branevex_accent_color));
        } else {
            // Both detail fields start hidden and are shown only when a bill exists, so a recycled
            // row never keeps an old date or amount.
            dueDate.setVisibility(View.GONE);
            currentBalance.setVisibility(View.GONE);
            secondLevelLayout.setVisibility(View.VISIBLE);
            UserBiller userBiller = billers.get(index);

            // Bills are keyed by the user biller's id. A null array or a missing key leaves the
            // row with only its name and account.
            if (bills != null && bills.get(userBiller.getId()) != null) {
                UserBill userBill = bills.get(userBiller.getId());
                double totalAmount = userBill.getTotalAmount();
                Date dueDateValue = userBill.getDueDate();
                if (dueDateValue != null) {
                    dueDate.setVisibility(View.VISIBLE);
                    dueDate.setText(DateUtils.displayDateFormat.format(dueDateValue));
                    dueDate.setTextColor(activity.getResources().getColor(R.color.branevex_accent_color2));
                }
                currentBalance.setVisibility(View.VISIBLE);
                currentBalance.setTextColor(activity.getResources().getColor(R.color.debit_color));
                // A zero total is shown as "NA" instead of a formatted zero.
                if (totalAmount != 0) {
                    currentBalance.setText(Utils.getCurrencyFormatNoDecimals().format(totalAmount));
                } else {
                    currentBalance.setVisibility(View.VISIBLE);
                    currentBalance.setText("NA");
                    currentBalance.setTextColor(activity.getResources().getColor(R.color.debit_color));
                }
            }

            if (userBiller != null && StringUtils.isNotEmpty(userBiller.getBillerId())) {
                boolean loaded = false;
                Biller biller = DataCache.getInstance(activity).getBillersById().get(userBiller.getBillerId());
                if (biller != null) {
                    // Derives a drawable name from the biller name: lowercase it, then turn each
                    // run of characters other than a-z and 0-9 into "_". For example, "City Gas &
                    // Water" becomes "city_gas_water" and then "biller_city_gas_water".
                    String billerLogoName = biller.getName() != null ? biller.getName().toLowerCase().replaceAll("[^a-z0-9]+", "_") : null;
                    String billerImageName = billerLogoName != null ? "biller_" + billerLogoName : "";
                    // getIdentifier returns 0 when no drawable has that name. The row then falls
                    // through to the remote logo.
                    int billerImageId = activity.getResources().getIdentifier(billerImageName, "drawable", activity.getPackageName());
                    if (billerImageId > 0) {
                        accountIcon.setImageResource(billerImageId);
                        loaded = true;
                    }
                    if (!loaded) {
                        String imageUrl = biller.getLogo();
                        // Only logo values that begin with "http" are fetched by ImageLoader.
                        // Anything else, including null, gets the unknown-biller icon.
                        if (imageUrl != null && imageUrl.startsWith("http")) {
                            ImageLoader.getInstance().displayImage(imageUrl, accountIcon, Utils.BILLER_IMAGE_OPTIONS);
                        } else {
                            accountIcon.setImageResource(R.drawable.biller_unknown);
                        }
                    }
                } else {
                    accountIcon.setImageResource(R.drawable.biller_unknown);
                }
            } else {
                accountIcon.setImageResource(R.drawable.biller_unknown);
            }
            bankName.setText(userBiller.getDisplayName());
            // An account id of "unknown" (in any case) is shown as is. Any other id gets an "x"
            // prefix, so "1234" shows as "x1234".
            if ("unknown".equalsIgnoreCase(userBiller.getBillerAccountId())) {
                accountName.setText(userBiller.getBillerAccountId());
            } else {
                accountName.setText("x" + userBiller.getBillerAccountId());
            }
            // Undoes the circle, colour and background that the add row sets, in case this view
            // was last used for it.
            accountIcon.setBackgroundResource(R.drawable.circle_transparent);
            bankName.setTextColor(activity.getResources().getColor(R.color.card_title_text));
            view.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
        return view;
    }

    private LayoutInflater inflater;
    private List<UserBiller> billers;
    /**
     * May be null. buildView checks it before each lookup.
     */
    private final SparseArray<UserBill> bills;
    private BaseActivity activity;
}
