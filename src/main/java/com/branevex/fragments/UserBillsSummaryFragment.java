/*
 * Shows bills falling due within a week as a swipeable pager, with a count and the total amount
 * still owed. refreshData marks the data loaded and calls groupTemplatesByBiller. That method
 * first lets the base class group its data, then keeps at most one bill per biller, filters by due
 * date and status, updates the title texts, and re-attaches the pager adapter. createBillView
 * builds one page, deciding from payment templates and the biller type whether it carries a pay
 * button. A receiver for "biller_type_update" is registered in onResume and unregistered in
 * onPause, so those two calls must stay paired.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.SmartViewPager;
import com.branevex.views.vpi.CirclePageIndicator;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserBillsSummaryFragment extends UserBillBaseFragment {

    /**
     * Cleared and refilled on every grouping pass, in the order of the billers list.
     */
    List<UserBill> bills = new ArrayList<UserBill>();

    private View billsTitleContainer;
    private TextView totalDueView;
    private TextView noBillsMessageView;
    private SmartViewPager billsPager;
    private CirclePageIndicator pagerIndicator;
    private View billsContainer;
    private BillPagerAdapter billsPagerAdapter;
    /**
     * Holds the payment type found for the bill page most recently built. It is reset to null at
     * the start of each createBillView call, so it never carries over from an earlier bill.
     */
    private String selectedPaymentTypeId = null;
    private TextView dueTitleView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_user_bills_summary, container, false);
        billsTitleContainer = view.findViewById(R.id.bills_title_container);
        billsTitleContainer.setOnClickListener(new BillDetailsClickListener(this));
        dueTitleView = (TextView) view.findViewById(R.id.bills_due_title);
        totalDueView = (TextView) view.findViewById(R.id.total_bills_due);
        billsContainer = view.findViewById(R.id.bills_container);
        noBillsMessageView = (TextView) view.findViewById(R.id.no_bills_msg);
        billsPager = (SmartViewPager) view.findViewById(R.id.bills_pager);
        // The dimension is read in pixels and used as the gap between
        // pager pages.
        final int billPagerMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.smartpager_pager_margin);
        billsPager.setPageMargin(billPagerMargin);
        pagerIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        // The adapter is created here but attached to the pager only in groupTemplatesByBiller,
        // once data exists.
        billsPagerAdapter = new BillPagerAdapter(this);
        setListener(new BillSelectListener(this));
        return view;
    }

    @Override
    public void refreshData() {
        // The flag must be set before the call below, since groupTemplatesByBiller does nothing
        // while dataLoaded is false.
        dataLoaded = true;
        groupTemplatesByBiller();
    }

    @Override
    protected void groupTemplatesByBiller() {
        // With no activity or no loaded data the method returns without touching any view.
        if (getActivity() != null && dataLoaded) {
            // The base grouping runs first; the loop below reads billers and billsByBillerId after
            // it.
            super.groupTemplatesByBiller();
            bills.clear();
            double totalDue = 0;
            for (UserBiller biller : billers) {
                List<UserBill> billerBills = billsByBillerId.get(biller.getId());

                UserBill bill = null;
                if (billerBills != null && billerBills.size() > 0) {
                    // Only the first bill listed for each biller is considered; a biller with no
                    // bills or an empty list contributes nothing.
                    bill = billerBills.get(0);
                }

                // if due date is more than 7 days away then don't show this here
                if (bill != null) {
                    // The cut-off day is seven days after the start of today. For example, on the
                    // 10th it is the 17th, and a bill due after that day by isAfterDay is dropped.
                    final Date checkDate = DateUtils.addDays(DateUtils.startOfDay(null), 7);
                    if (DateUtils.isAfterDay(bill.getDueDate(), checkDate)) {
                        bill = null;
                    }
                }

                if (bill != null) {
                    // Status 0 bills are never listed. Statuses 1 and 5 are listed and added to
                    // the total. Any other status is listed but not summed.
                    if (bill.getStatus() != 0) {
                        bills.add(bill);
                        if (1 == bill.getStatus() || 5 == bill.getStatus()) {
                            totalDue += bill.getTotalAmount();
                        }
                    }
                }
            }

            if (bills.size() == 0) {
                totalDueView.setText("");
                dueTitleView.setText("Relax, No Bills Due");
                billsContainer.setVisibility(View.GONE);
            } else {
                // The total is shown without decimals.
                totalDueView.setText(Utils.getCurrencyFormatNoDecimals().format(totalDue));
                if (bills.size() == 1) {
                    dueTitleView.setText("1 Bill Due");
                } else {
                    dueTitleView.setText(bills.size() + " Bills Due");
                }

                billsContainer.setVisibility(View.VISIBLE);
            }

            // The adapter is set again on each pass, so the pager rebuilds its pages from the new
            // bills list.
            billsPager.setAdapter(billsPagerAdapter);

            // The dot indicator appears only when there is more than one page to swipe through.
            if (bills.size() > 1) {
                pagerIndicator.setVisibility(View.VISIBLE);
                pagerIndicator.a(billsPager);
            } else {
                pagerIndicator.setVisibility(View.GONE);
            }

            // The fragment's root view is made visible once data is shown.
            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected View createBillView(UserBill bill) {

        boolean showPayButton = false;
        // Reset first, so a bill that finds no matching template cannot inherit the previous
        // bill's payment type.
        selectedPaymentTypeId = null;
        // The pay button is considered only when AppConfig.mockServerEnabled is true; otherwise
        // every page uses the layout without pay.
        if (AppConfig.mockServerEnabled) {

            // The "whiz_pay_enabled" preference defaults to true when it has never been stored.
            final boolean enabled = Utils.getBoolean(getActivity(), "whiz_pay_enabled", true);
            final UserBiller userBiller = bill.getUserBiller();

            // All of these must hold before a pay button is considered: the bill has a user
            // biller, that biller has a non-empty biller id, and the template map holds an entry
            // for that id.
            if (enabled && userBiller != null && StringUtils.isNotEmpty(userBiller.getBillerId()) && templatesByBillerId != null && !templatesByBillerId.isEmpty() && templatesByBillerId.containsKey(userBiller.getBillerId())) {
                List<PaymentTemplate> payments = templatesByBillerId.get(userBiller.getBillerId());
                BillerType billerType = DataCache.getInstance(getActivity()).getBillerType(String.valueOf(userBiller.getBillerTypeId()));
                // For a known biller type other than 12, the button is shown only if a template's
                // payment type matches the type id.
                if (billerType != null && billerType.getId() != 12) {
                    boolean paymentTypeFound = false;
                    if (payments != null) {
                        for (PaymentTemplate payment : payments) {
                            // The match compares strings ignoring case. For example, biller type 3
                            // matches a template whose payment type id is "3". The first match
                            // wins.
                            if (payment.getPaymentTypeId().equalsIgnoreCase(String.valueOf(billerType.getId()))) {
                                paymentTypeFound = true;
                                showPayButton = true;
                                selectedPaymentTypeId = payment.getPaymentTypeId();
                                break;
                            }
                        }
                    }
                    if (!paymentTypeFound) {
                        showPayButton = false;
                    }
                } else {
                    // unknown biller type or type 12: pay button is shown
                    showPayButton = true;
                }
            }
        }

        View billContainerView;
        if (showPayButton) {
            // Inflating with a null parent means the layout's root layout params are not applied.
            billContainerView = LayoutInflater.from(getActivity()).inflate(R.layout.bill_item_container_with_pay, null);
        } else {
            billContainerView = LayoutInflater.from(getActivity()).inflate(R.layout.bill_item_container_without_pay, null);
        }
        View billInfoItemView = LayoutInflater.from(getActivity()).inflate(R.layout.bill_info_item_summary_new, null);

        // From Lollipop on, the container is found as a LinearLayout, and before that as a
        // CardView. Either way it is used only as a ViewGroup to hold the bill row.
        View mainBillInfoContainer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (LinearLayout) billInfoItemView.findViewById(R.id.main_bill_info_container) : (CardView) billInfoItemView.findViewById(R.id.main_bill_info_container);

        ((ViewGroup) mainBillInfoContainer).addView(billContainerView);
        billContainerView.setClickable(true);
        // Tapping anywhere on the bill row goes to BillItemClickListener with this bill.
        billContainerView.setOnClickListener(new BillItemClickListener(this, bill));

        ImageView billerIcon = (ImageView) billContainerView.findViewById(R.id.biller_icon);
        TextView billerName = (TextView) billContainerView.findViewById(R.id.biller_name);
        TextView billerAccount = (TextView) billContainerView.findViewById(R.id.biller_account_id);
        TextView amountDue = (TextView) billContainerView.findViewById(R.id.bill_amount_due);
        TextView dueDate = (TextView) billContainerView.findViewById(R.id.bill_due_date);
        TextView dueOn = (TextView) billContainerView.findViewById(R.id.bill_due_on);
        View systemLabelView = billContainerView.findViewById(R.id.system_label_view);
        View billPayBtn = billContainerView.findViewById(R.id.bill_pay_btn);

        dueDate.setText(dateFormat.format(bill.getDueDate()));
        if (bill.getTotalAmount() != 0) {
            amountDue.setText(Utils.getCurrencyFormatNoDecimals().format(bill.getTotalAmount()));
        } else {
            // A zero amount shows "NA" instead of a formatted zero.
            amountDue.setText("NA");
        }

        // Due wording is set only for status 1 or 5; other statuses keep the layout's default text
        // in dueOn.
        if (1 == bill.getStatus() || 5 == bill.getStatus()) {
            Date current = new Date();
            // Integer division truncates at each step. For example, a bill due 30 hours from now
            // gives dueHours 30 and dueDays1 1, shown as "1 day to pay". Ten hours out gives "Due
            // Today", and 50 hours out gives "2 days to pay".
            long dueSec = (bill.getDueDate().getTime() - current.getTime()) / 1000;
            long dueHours = dueSec / (60 * 60);
            long dueDays1 = dueHours / 24;

            String dueDaysStr = "";
            if (dueSec > 0) {
                if (dueHours < 24 /* hrs */) {
                    dueDaysStr = "Due Today";
                } else if (dueDays1 == 1) {
                    dueDaysStr = dueDays1 + " day to pay";
                } else {
                    dueDaysStr = dueDays1 + " days to pay";
                }

                dueOn.setText(dueDaysStr);

                dueOn.setTextColor(getResources().getColor(R.color.due_orange));
            } else {
                // Overdue values are negated to count forward. For example, 10 hours past due
                // gives "1 day overdue". Exactly 0 seconds also lands in this branch.
                dueHours = -1 * dueHours;
                dueDays1 = -1 * dueDays1;
                if (dueHours < 24 /* hrs */) {
                    dueDaysStr = "1 day overdue";
                } else {
                    // The arithmetic runs before string concatenation. For example, 30 hours past
                    // due gives dueDays1 1, so 1 + 1 shows "2 days overdue".
                    dueDaysStr = 1 + dueDays1 + " days overdue";
                }
                dueOn.setText(dueDaysStr);

                dueOn.setTextColor(getResources().getColor(R.color.debit_color));
            }
        }

        if (bill.getUserBiller() != null) {
            // The biller's display name is preferred; the bill's own name is the fallback when
            // there is no user biller.
            billerName.setText(bill.getUserBiller().getDisplayName());
        } else {
            billerName.setText(bill.getBillName());
        }

        billerAccount.setText(bill.getBillAccountId());
        Utils.setBillerIcon(getActivity(), billerIcon, bill.getUserBiller());

        final UserBiller userBiller = bill.getUserBiller();

        // The label strip is colored only while filters are active. A "business" system label,
        // compared ignoring case, gets the business color, and anything else the personal color.
        // With filters off the strip is hidden.
        if (filtersActive) {
            if (userBiller != null && userBiller.getSystemLabel().equalsIgnoreCase("business")) {
                systemLabelView.setBackgroundColor(getResources().getColor(R.color.label_business_color));
            } else {
                systemLabelView.setBackgroundColor(getResources().getColor(R.color.label_personal_color));
            }
        } else {
            systemLabelView.setVisibility(View.GONE);
        }

        if (showPayButton) {
            // A matched payment type leads straight to payment. The type 12 or unknown-type path
            // leaves selectedPaymentTypeId null, so its button goes to
            // SummarySetBillerTypeClickListener instead.
            if (StringUtils.isNotEmpty(selectedPaymentTypeId)) {
                billPayBtn.setOnClickListener(new SummaryPayClickListener(this, bill));
            } else {
                billPayBtn.setOnClickListener(new SummarySetBillerTypeClickListener(this, bill));
            }
        }
        // The outer info item is returned, not the inner bill container, since the info item wraps
        // the container.
        return billInfoItemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("biller_type_update");
        // Registered on each resume and unregistered in onPause, so updates arrive only while the
        // fragment is in the foreground.
        getActivity().registerReceiver(billerTypeUpdateReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(billerTypeUpdateReceiver);
    }

    /**
     * The receiver keeps a reference to this fragment and is created once per fragment instance.
     */
    private final BroadcastReceiver billerTypeUpdateReceiver = new SummaryBillerTypeReceiver(this);

}
