/*
 * Feeds a RecyclerView of bill cards, one per user biller, optionally led by an alert card.
 * updateData replaces the data and, when the "show_bills_alert" preference is on, inserts a blank
 * UserBiller at position 0 as a placeholder. onBindViewHolder reads the same preference and draws
 * that slot as a red alert card. Every other row shows the biller's first bill, a due or overdue
 * day count and, through bindActions, action buttons. Those buttons use listener classes that read
 * activity and showLabels and call isNetworkAvailable and showConnectionDialog on this adapter.
 */
package com.branevex;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class BillsAdapter extends RecyclerView.Adapter {

	/**
	 * Package-private so the listener classes can start screens and show dialogs on the host
	 * activity.
	 */
	BaseActivity activity;
	boolean showLabels = false;
	/**
	 * Null until updateData runs. Before that, getItemCount returns 0 from the empty billers list,
	 * so no row is bound.
	 */
	private SparseArray<List<UserBill>> billsByBillerId = null;
	private List<UserBiller> billers = Collections.emptyList();
	private Map<String, List<PaymentTemplate>> paymentTemplates;

	public BillsAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the caller's list and changes it. The placeholder is added into that same list, so the
	 * list must be mutable. Calling again with the same list adds a second placeholder.
	 */
	public final void updateData(List<UserBiller> billers, SparseArray<List<UserBill>> billsByBillerId,
			Map<String, List<PaymentTemplate>> paymentTemplates, boolean showLabels) {
		this.billsByBillerId = billsByBillerId;
		this.paymentTemplates = paymentTemplates;
		this.billers = billers;
		this.showLabels = showLabels;
		// Placeholder entry for the alert card shown at the top
		if (Utils.getBoolean(activity, "show_bills_alert", true)) {
			this.billers.add(0, new UserBiller());
		}
		// Full refresh, because the list, bills, templates and label setting may all change at
		// once.
		this.notifyDataSetChanged();
	}

	@Override
	public final int getItemCount() {
		return billers.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
		// Safe only because onCreateViewHolder creates nothing but BillViewHolder.
		BillViewHolder holder = (BillViewHolder) viewHolder;
		// Relies on the preference having the same value now as when updateData inserted the
		// placeholder at position 0.
		if (index == 0 && Utils.getBoolean(activity, "show_bills_alert", true)) {
			holder.detailsSection.setVisibility(View.GONE);
			holder.userMessageArea.setVisibility(View.VISIBLE);
			holder.cardView.setCardBackgroundColor(Color.parseColor("#ef5350"));
		} else {
			holder.detailsSection.setVisibility(View.VISIBLE);
			holder.userMessageArea.setVisibility(View.GONE);
			holder.cardView.setCardBackgroundColor(Color.WHITE);
			UserBiller userBiller = billers.get(index);
			// Bills are grouped by user biller id, and only the first bill in the group is shown.
			// A missing or empty group means there is no bill.
			List<UserBill> userBills = billsByBillerId.get(userBiller.getId());
			UserBill userBill = userBills != null && userBills.size() > 0 ? userBills.get(0) : null;

			String billName = userBiller.getDisplayName();
			Utils.setBillerIcon(activity, holder.billerIcon, userBiller);

			// Prefers the bill's own account id and falls back to the one stored on the user
			// biller.
			String accountNumber = userBill != null ? userBill.getBillAccountId() : userBiller.getBillerAccountId();
			holder.billName.setText(billName);

			if ("unknown".equalsIgnoreCase(accountNumber)) {
				holder.accountIdText.setText(accountNumber);
			} else {
				holder.accountIdText.setText("x" + accountNumber);
			}

			// Any system label other than "business", including null, is shown as PERSONAL.
			if (showLabels) {
				holder.labelText.setVisibility(View.VISIBLE);
				if ("business".equalsIgnoreCase(userBiller.getSystemLabel())) {
					holder.labelText.setText("business".toUpperCase());
					holder.labelText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tag_business));
				} else {
					holder.labelText.setText("personal".toUpperCase());
					holder.labelText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tag_personal));
				}
			} else {
				holder.labelText.setVisibility(View.GONE);
			}

			if (userBill == null) {
				holder.billInfoContainer.setVisibility(View.GONE);
				holder.dueStatusText.setVisibility(View.GONE);
				holder.dayCountText.setVisibility(View.GONE);
			} else {
				holder.billInfoContainer.setVisibility(View.VISIBLE);
				holder.dueStatusText.setVisibility(View.VISIBLE);
				holder.dayCountText.setVisibility(View.VISIBLE);

				Date dueDate = userBill.getDueDate();
				double totalAmount = userBill.getTotalAmount();
				// Uses the shared "dd MMM" format, giving for example "Due on: 05 Mar".
				holder.dateText.setText("Due on: " + dateFormat.format(dueDate));
				if (totalAmount != 0) {
					holder.amountText.setText(Utils.getCurrencyFormatNoDecimals().format(totalAmount));
				} else {
					holder.amountText.setText("NA");
				}
				holder.amountText.setTextColor(activity.getResources().getColor(R.color.due_red));
				holder.dateText.setTextColor(activity.getResources().getColor(R.color.branevex_accent_color2));

				// Status 1 and 5 get a countdown and status 0 gets a paid tick. Other statuses set
				// no status text here.
				if (userBill.getStatus() == 1
						|| userBill.getStatus() == 5) {
					Date today = new Date();
					// Integer division truncates toward zero. Due 36 hours ahead: 129600 s, 36 h,
					// 1 day, so "1 day to pay". Due 10 hours ahead: "0 due today". 30 hours past:
					// -30 h, -1 day, flipped to 1, shown as 1 + 1 = "2 days overdue". 5 hours
					// past: "1 day overdue".
					long diffInMilis = dueDate.getTime() - today.getTime();
					long diffInSeconds = diffInMilis / 1000;
					long diffInHours = diffInSeconds / 3600;
					long diffInDays = diffInHours / 24;
					// 0 to 99 days uses 18sp, 100 to 999 uses 14sp, and larger uses 10sp. This is
					// computed before the sign flip below, so overdue counts always get 18sp.
					int fontSize = diffInDays < 100 ? 18 : (diffInDays < 1000 ? 14 : 10);
					if (diffInSeconds > 0) {
						if (diffInHours < 24) {
							holder.dayCountText.setText("0");
							holder.dayCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
							holder.dueStatusText.setText("due today");
						} else {
							holder.dayCountText.setText(String.valueOf(diffInDays));
							holder.dayCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
							holder.dueStatusText.setText("day to pay");
							if (diffInDays == 1) {
								holder.dueStatusText.setText("day to pay");
							} else {
								holder.dueStatusText.setText("days to pay");
							}
						}
						holder.dayCountText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.circle_bill_due));
					} else {
						// Flips the sign so overdue amounts are compared and shown as positive
						// numbers.
						diffInDays = diffInDays * -1;
						diffInHours = diffInHours * -1;
						if (diffInHours < 24) {
							holder.dueStatusText.setText("day overdue");
							holder.dayCountText.setText("1");
							holder.dayCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						} else {
							holder.dueStatusText.setText("days overdue");
							// The +1 means a bill 24 to 47 hours overdue reads as 2 days.
							holder.dayCountText.setText(String.valueOf(diffInDays + 1));
							holder.dayCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
						}
						holder.dayCountText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.circle_bill_overdue));
					}
				} else {
					// For a paid bill, the date and amount come from this transaction when one
					// exists. Otherwise the due date and bill amount set above stay.
					UserTransaction paidTransaction = userBill.getOffTransaction();
					if (userBill.getStatus() == 0) {
						holder.dueStatusText.setText("Paid");
						holder.dayCountText.setText("\u2713");
						holder.dayCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						holder.dayCountText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.circle_bill_paid));
						holder.amountText.setTextColor(activity.getResources().getColor(R.color.due_green));
						if (paidTransaction != null) {
							holder.dateText.setText("Paid on: " + dateFormat.format(paidTransaction.getTxnDate()));
							holder.amountText.setText(Utils.getCurrencyFormatNoDecimals().format(paidTransaction.getAmount()));
							holder.dateText.setTextColor(activity.getResources().getColor(R.color.due_green));
						}
					}
				}

				// Reset first because holders are recycled. The disclaimer appears only for a
				// system-generated bill with no on-transaction.
				holder.disclaimerText.setVisibility(View.GONE);
				UserTransaction onTransaction = userBill.getOnTransaction();
				if (userBill.isSystemGenerated() && onTransaction == null) {
					holder.disclaimerText.setVisibility(View.VISIBLE);
				}
			}

			// Runs for every non-alert row, even without a bill, so that stale actions get hidden.
			bindActions(activity, userBiller, userBill, holder);
		}
	}

	/**
	 * Actions appear only for an open bill: status 1 or 5 with no off-transaction. Editing is
	 * offered only for system-generated bills. The pay button needs mockServerEnabled, the
	 * "whiz_pay_enabled" preference and payment templates for the biller.
	 */
	private void bindActions(final BaseActivity activity, final UserBiller userBiller, final UserBill userBill,
			final BillViewHolder holder) {
		boolean enablePayBtn = false;
		if (userBill != null &&
				userBill.getOffTransaction() == null &&
				(userBill.getStatus() == 1 || userBill
						.getStatus() == 5)) {
			holder.actionContainer.setVisibility(View.VISIBLE);
			if (userBill.isSystemGenerated()) {
				holder.editButton.setVisibility(View.VISIBLE);
				holder.editLayout.setOnClickListener(new EditBillListener(this, userBill, activity));
			} else {
				holder.editButton.setVisibility(View.GONE);
			}
			holder.markPaidButton.setOnClickListener(new MarkPaidListener(this, userBill, activity));

			if(AppConfig.mockServerEnabled) {
				/**
				 * Display the pay button
				 * if the WhizPay preference is enabled,
				 * the billerId exists and has payment templates,
				 * and either the biller type is missing or 12,
				 * or a payment template matches the biller type.
				 * */
				if (Utils.getBoolean(activity, "whiz_pay_enabled", true) &&
						StringUtils.isNotEmpty(userBiller.getBillerId()) && paymentTemplates != null &&
						!paymentTemplates.isEmpty() && paymentTemplates.containsKey(userBiller.getBillerId())) {
					/**
					 * Fetching PaymentType Id(aka BillerTypeId) from Payment template
					 * */
					boolean isPrepaidOrDthType = false;
					String paymentTypeId = null;
					List<PaymentTemplate> templateList = paymentTemplates.get(userBiller.getBillerId());
					// The biller type is looked up by the string form of the user biller's type
					// id. If there is none, or its id is 12, paying is enabled without a
					// paymentTypeId, so the click goes to SelectBillerTypeListener.
					BillerType billerType = DataCache.getInstance(activity).getBillerType(String.valueOf(userBiller.getBillerTypeId()));
					if (billerType == null || billerType.getId() == 12) {
						isPrepaidOrDthType = true;
					} else if (templateList != null) {
						for (PaymentTemplate template : templateList) {
							// Compared as strings, ignoring case, and the first match wins. For
							// example, type id 7 and a template with "7" set paymentTypeId to "7",
							// which routes the click to WhizPayListener.
							if (template.getPaymentTypeId().equalsIgnoreCase(String.valueOf(billerType.getId()))) {
								paymentTypeId = template.getPaymentTypeId();
								isPrepaidOrDthType = true;
								break;
							}
						}
					}

					if (isPrepaidOrDthType) {
						enablePayBtn = true;
						holder.payNowContainer.setVisibility(View.VISIBLE);
						if (StringUtils.isNotEmpty(paymentTypeId)) {
							holder.payButton.setOnClickListener(new WhizPayListener(this, userBill, activity));
						} else {
							holder.payButton.setOnClickListener(new SelectBillerTypeListener(this, activity, userBill));
						}
					}
				}
			}
			// Hides the pay area whenever it was not just shown, so a recycled card does not keep
			// an old pay button.
			if (!enablePayBtn) {
				holder.payNowContainer.setVisibility(View.GONE);
			}
		} else {
			holder.actionContainer.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.GONE);
		}

		// History is offered for any row that has a bill, whatever its status.
		if (userBill != null) {
			holder.historyAction.setVisibility(View.VISIBLE);
			holder.historyAction.setOnClickListener(new BillHistoryListener(this, userBiller));
		} else {
			holder.historyAction.setVisibility(View.GONE);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_bill_details_item,
				parent, false);
		return new BillViewHolder(this, itemView);
	}

	/**
	 * An out-of-range index is ignored. The RecyclerView is not notified, so the caller must
	 * notify it. When the alert is on, index 0 is the placeholder.
	 */
	public final void removeBiller(int index) {
		if (index >= 0 && index < billers.size()) {
			this.billers.remove(index);
		}
	}

	/**
	 * Returns false when there is no active network. Otherwise both the available and connected
	 * flags must be true.
	 */
	protected final boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
	}

	/**
	 * The positive button only dismisses the dialog, while the negative button opens system
	 * settings.
	 */
	protected final void showConnectionDialog() {
		ConnectionDialogFragment dialogFragment = new ConnectionDialogFragment();
		dialogFragment.setPositiveListener(new BillsDismissDialogListener(this));

		dialogFragment.setNegativeListener(new OpenSettingsListener(this));

		dialogFragment.show(activity.getSupportFragmentManager(), "connection-dialog");
	}

	/**
	 * Shared by all instances and formatted in the default locale.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
}
