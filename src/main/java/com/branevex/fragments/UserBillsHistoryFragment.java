/*
 * Shows the bill history of one user biller: a bar chart of recent bills, the details of the
 * selected bill, its payment transactions, the action buttons and a payment snapshot card.
 * loadData reads the biller id from the fragment arguments, loads that biller's bills from the
 * database and attaches each bill's transactions, then loads all accounts; it clears dataLoaded so
 * nothing is drawn from a half-built list. refreshData sets dataLoaded and calls
 * groupTemplatesByBiller, which draws the chart, selects the first bill and fills the views
 * through populateBillDetails and updateActionButtons. The static helpers take the fragment as an
 * argument and reach its package-level state for listener and task classes. A broadcast receiver
 * is registered in onResume and unregistered in onPause, and onPausedHook drops the loaded data.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.graph.BarEntry;
import com.branevex.graph.BarGraph;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * filtersActive, dataLoaded, fullDateFormat and getConnection are used here but not declared here,
 * so they come from UserBillBaseFragment.
 */
public class UserBillsHistoryFragment extends UserBillBaseFragment {

	private TextView messageText;
	private TextView messageTextSender;
	private TextView amountDisclaimer;

	private Button markPaidButton;
	private Button billPayButton;
	private TextView billPayLabel;

	private LinearLayout payNowActionContainer;
	private LinearLayout actionContainer;
	private LinearLayout paymentTxnContainer;
	private LinearLayout billPayDataContainer;

	private TextView billName;
	private TextView billerAccountId;
	private TextView billerLabel;
	private TextView itemDate;
	private TextView itemAmount;

	private TextView billStatusDayText;
	private TextView billStatusDayCount;

	private LinearLayout initContainer;
	private LinearLayout billHistoryContainer;

	private ImageView billerIcon;

	private BarGraph barChart;
	
	// payment snapshot card
	CardView paymentSnapshotsCard;
	
	private TextView paymentSnapshotName;
	
	private View deleteSnapshotButton;

	ProgressDialog progressDialog;

	/**
	 * Formats the full due date in the detail section, with a four-digit year; shortYearDateFormat
	 * below is used for the shorter bar labels.
	 */
	protected final static SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");


	/**
	 * Stays at -1 until loadData reads the "user_biller_id" argument; loadData does nothing while
	 * this is zero or negative.
	 */
	private int userBillerId = -1;

	/**
	 * Set only in loadData, so createUnlinkDialog, updateActionButtons, isNetworkAvailable and
	 * showConnectionDialog all need loadData to have passed its early checks first.
	 */
	BaseActivity activity = null;

	/*
	 * map of account id and user account
	 */
	Map<String, UserAccount> accountsById = new CaseInsensitiveMap<UserAccount>();

	private UserBillDao userBillDao = null;
	UserBillerDao userBillerDao2 = null;
	UserBill pendingBill;

	/**
	 * Kept in the order returned by getBills; index 0 is the bill that gets selected first and is
	 * drawn as the rightmost, highlighted bar.
	 */
	ArrayList<UserBill> bills = new ArrayList<UserBill>();

	/*
	 * payment templates for the biller
	 */
	List<PaymentTemplate> paymentTemplates2;

	/*
	 * currently selected user bill which is being displayed
	 */
	UserBill selectedBill;

	
	/**
	 * Read from the "biller_type_other" argument; when true, groupTemplatesByBiller clicks the pay
	 * button once and then clears the flag, so later redraws do not click it again.
	 */
	private boolean isOtherBillerType = false;

	protected static final SimpleDateFormat shortYearDateFormat = new SimpleDateFormat("dd MMM ''yy");

	private UserBiller userBiller;
	
	/**
	 * Holds the selected bill's snapshot file path, or null when that file does not exist on disk;
	 * updateSnapshotCard and viewSnapshot read it.
	 */
	String snapshotPath;

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * fragment is resumed.
	 */
	private final BroadcastReceiver billerTypeUpdateReceiver = new BillerTypeReceiver(this);

	public UserBillsHistoryFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_user_bill_history, container, false);

		// Arguments are optional here, but loadData reads them without a null check, so the
		// fragment still needs arguments to load any data.
		if(getArguments() != null){
			isOtherBillerType = getArguments().getBoolean("biller_type_other", false);
		}
		/*
		 * biller info section
		 */
		initContainer = (LinearLayout)view.findViewById(R.id.init_container);
		billHistoryContainer = (LinearLayout)view.findViewById(R.id.bill_history_container);

		barChart = (BarGraph) view.findViewById(R.id.barchart);

		billName = (TextView)view.findViewById(R.id.bill_name);
		billerIcon = (ImageView)view.findViewById(R.id.biller_icon_image);

		billerAccountId = (TextView)view.findViewById(R.id.biller_account_id);
		billerLabel = (TextView)view.findViewById(R.id.biller_label_tv);

		itemDate = (TextView)view.findViewById(R.id.item_date);
		itemAmount = (TextView)view.findViewById(R.id.item_amount);

		billStatusDayText = (TextView)view.findViewById(R.id.bill_status_day_text);
		billStatusDayCount = (TextView)view.findViewById(R.id.bill_status_day_count);

		paymentTxnContainer= (LinearLayout)view.findViewById(R.id.paymentTxnContainer);
		billPayDataContainer= (LinearLayout)view.findViewById(R.id.billpay_data_container);

		messageText = (TextView)view.findViewById(R.id.msg_text);
		messageTextSender = (TextView)view.findViewById(R.id.msg_text_sender);
		amountDisclaimer = (TextView)view.findViewById(R.id.amount_disclaimer);

		billPayButton = (Button)view.findViewById(R.id.bill_pay_text);
		// Both fields are found by the same view id, so text set through billPayLabel appears on
		// billPayButton.
		billPayLabel = (TextView)view.findViewById(R.id.bill_pay_text);

		markPaidButton = (Button)view.findViewById(R.id.btn_action_mark_paid);

		actionContainer = (LinearLayout)view.findViewById(R.id.action_container);
		payNowActionContainer = (LinearLayout)view.findViewById(R.id.pay_now_action_container);
		
		paymentSnapshotsCard = (CardView)view.findViewById(R.id.payment_snapshots_card);
		
		paymentSnapshotName = (TextView)paymentSnapshotsCard.findViewById(R.id.payment_snapshot_name);
		// Both snapshot views are looked up inside the card, so the card layout must contain them.
		paymentSnapshotName.setOnClickListener(new RetryHistoryClickListener(this));
		
		deleteSnapshotButton = paymentSnapshotsCard.findViewById(R.id.delete_snapshot_btn);
		deleteSnapshotButton.setOnClickListener(new DeleteSnapshotClickListener(this));

		return view;
	}

	@Override
	protected final void loadData() {

		// Bundle.getInt returns 0 for a missing key, which the id check below rejects.
		userBillerId = getArguments().getInt("user_biller_id");
		// Reset before reading the argument so a value from an earlier load does not carry over;
		// populateBillDetails uses it to show or hide the business/personal label.
		filtersActive = false; 
		if(getArguments().containsKey("showBillerLabel")){
			filtersActive = getArguments().getBoolean("showBillerLabel");
		}

		if (getActivity() == null || userBillerId <= 0) {
			return;
		}

		activity = (BaseActivity) getActivity();

		ConnectionSource conn = getConnection();

		// With no connection the method returns before clearing anything, so any earlier bills
		// stay in place.
		if (conn == null)
			return;

		try {
			// Clearing dataLoaded here stops groupTemplatesByBiller from rendering until
			// refreshData marks the reload complete.
			bills.clear();
			dataLoaded = false;

			UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(conn);
			userBillerDao2 = DaoFactory.getUserBillerDao(conn);
			userBillDao = DaoFactory.getUserBillDao(conn);
			PaymentTemplateDao templateDao = DaoFactory.getPaymentTemplateDao(conn);

			userBiller = userBillerDao2.queryForId(userBillerId);

			List<UserBill> allBills = userBillDao.getBills(null, null, userBillerId);

			// If the biller id is not found, userBiller is null and this call throws; the catch
			// below logs it and the bill list stays empty.
			paymentTemplates2 = templateDao.getTemplateForBiller(activity, userBiller.getBillerId());

			for (int i = 0; i < allBills.size(); i++) {

				UserBill bill = allBills.get(i);

				bill.setUserBiller(userBiller);

				if (bill.getOnTransactionId() > 0){
					bill.setOnTransaction(transactionDao.queryForId(bill.getOnTransactionId()));
				}

				// Remembers the single full-payment transaction id so it is not fetched a second
				// time if it also appears in the comma-separated debit list.
				int offTxnId = 0;
				/*
				 * If user has paid completely using only 1 transaction offTransactionId field is populated. 
				 * if the user has paid any part payments, those transactions will appear in debitTxnList
				 */
				List<UserTransaction> debits = new ArrayList<UserTransaction>();

				if (bill.getOffTransactionId() > 0) {
					offTxnId = bill.getOffTransactionId();
					UserTransaction offTxn = transactionDao.queryForId(bill.getOffTransactionId());
					bill.setOffTransaction(offTxn);
					debits.add(offTxn);
				}				

				List<Integer> debitTransInts = new ArrayList<Integer>();
				if (StringUtils.isNotEmpty(bill.getDebitTxnList())) {

					// Each entry is trimmed and parsed, and entries that fail to parse are logged
					// and skipped. For example, with off-transaction id 42 and the list "42, 57,
					// x", only 57 is queried: 42 is already loaded and "x" is skipped.
					String debitTxns[] = bill.getDebitTxnList().split(",");

					if (debitTxns.length > 0) {
						for (String str : debitTxns) {
							try{
								int in = Integer.parseInt(str.trim());
								if(offTxnId != in){
									debitTransInts.add(in);
								}
							}catch(Exception e){
								Log.w("UserBillsHistoryFragment", "Ignoring invalid int value Debit_Txn_Id: " + str, e);
							}
						}
					}
				}

				// All the remaining ids are fetched in one query rather than one by one.
				if (debitTransInts.size() > 0) {
					debits.addAll(transactionDao.queryForIdIn(debitTransInts));
				}
				/*
				 * remove any non debit transactions from the list
				 */
				if (debits.size() > 0) {
					// Removes ids that found no row (null) and any transaction whose message type
					// is not "debit-transaction", including the off-transaction, so only debits
					// remain.
					Iterator<UserTransaction> debitIt = debits.iterator();
					while (debitIt.hasNext()) {
						UserTransaction txn = debitIt.next();

						if (txn == null
								|| !"debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
							debitIt.remove();
							continue;
						}
					}
				}

				bill.setDebitTransactionList(debits);
				bills.add(bill);
			}

			/*
			 * load all accounts 
			 */
			UserAccountDao userAccountDao 
			= DaoFactory.getUserAccountDao(conn, true);

			// Accounts are replaced on every load rather than merged, so deleted accounts do not
			// linger.
			accountsById.clear();
			List<UserAccount> accounts = userAccountDao.queryForAll();
			for (UserAccount account : accounts) {
				accountsById.put(account.getId(), account);
			}

		} catch (Exception e) {
			// Any failure is only logged; the bill list may be partly filled.
			Log.e("UserBillsHistoryFragment", "error initializing bills", e);
		}

	}
	
	/**
	 * Builds a file URI from the stored path and checks that file; a missing file sets
	 * snapshotPath to null, which hides the snapshot card.
	 */
	private void resolveSnapshotPath(UserBill bill){
		this.snapshotPath = bill.getSnapShotPath();
		File file = new File(Uri.parse("file://" + snapshotPath).getPath());
		if(!file.exists()){
			this.snapshotPath = null;
		}
	}

	/**
	 * Static so listener classes can build the dialog from the fragment. It uses
	 * fragment.activity, which loadData sets. The positive button unlinks the transaction, the
	 * negative button opens it for editing, and touching outside cancels the dialog.
	 */
	static AlertDialog createUnlinkDialog(UserBillsHistoryFragment fragment, UserTransaction transaction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
		builder.setTitle("Unlink Payment");
		builder.setMessage("Are you sure to unlink the bill payment transaction?");
		builder.setPositiveButton("Unlink Now", new UnlinkTransactionListener(fragment, transaction));
		builder.setNegativeButton("No, Edit Transaction", new EditTransactionListener(fragment, transaction));
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Clears the fragment's progressDialog field and returns null for the caller to assign; it
	 * does not dismiss the dialog.
	 */
	static ProgressDialog clearProgressDialog(UserBillsHistoryFragment fragment, ProgressDialog dialog) {
		fragment.progressDialog = null;
		return null;
	}

	/*
	 * open the payment snapshot image in a viewer
	 */
	static void viewSnapshot(UserBillsHistoryFragment fragment) {
		// Asks any installed image viewer to open the snapshot file; this relies on snapshotPath
		// having been checked by resolveSnapshotPath.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + fragment.snapshotPath), "image/*");
		fragment.startActivity(intent);
	}

	static void deleteSnapshot(UserBillsHistoryFragment fragment) {
		// Shows a blocking, non-cancelable spinner before starting DeleteSnapshotTask; the field
		// keeps the dialog so that it can be reached later through this fragment.
		fragment.progressDialog = new ProgressDialog(fragment.getActivity());
		fragment.progressDialog.setTitle("Deleting Snapsot");
		fragment.progressDialog.setIndeterminate(true);
		fragment.progressDialog.setCancelable(false);
		fragment.progressDialog.show();
		new DeleteSnapshotTask(fragment).execute();
	}

	/**
	 * Lets outside classes rerun the private path check, for example after the snapshot file has
	 * changed.
	 */
	static void refreshSnapshotPath(UserBillsHistoryFragment fragment, UserBill bill) {
		fragment.resolveSnapshotPath(bill);
	}
	
	@Override
	public final void refreshData(){
		// Must follow loadData: it marks the data ready, and groupTemplatesByBiller draws nothing
		// until this flag is set.
		this.dataLoaded = true;
		groupTemplatesByBiller();
	}

	@Override
	protected final void groupTemplatesByBiller() {

		if (getActivity() == null || !dataLoaded) {
			return;
		}

		initContainer.setVisibility(View.GONE);
		billHistoryContainer.setVisibility(View.VISIBLE);

		// With no bills left for this biller, the host activity is closed instead of showing an
		// empty screen.
		if (bills.size() == 0) {
			this.selectedBill = null;
			/*
			 * no more bills for the selected biller. so close the activity
			 */
			getActivity().finish();

		} else if (bills.size() > 0) {

			ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

			// Always builds six bars; slots with no bill get a zero bar with an empty label. Each
			// new entry is inserted at the front, so with two bills the order is four empty bars,
			// then bills[1], then bills[0] on the right.
			for (int i = 0; i < 6; i++) {

				UserBill b = null;

				if (bills.size() > i) {
					b = bills.get(i);
				}

				Date dueDate = null;
				if(b != null){
					dueDate = b.getDueDate();
				}

				double amount = b != null ? b.getTotalAmount() : 0;

				String dueDt = "";
				if (dueDate != null) {
					dueDt = shortYearDateFormat.format(dueDate);
				}
				float amt = (float) amount;

				BarEntry e = new BarEntry();

				e.setLabel(dueDt);
				e.setValue(amt);
				e.setStartValue(0.0f);
				e.setTargetValue(amt);
				e.setValueText(Utils.getCurrencyFormat().format(amt));

				e.setColor(getResources().getColor(R.color.bar_normal_color));

				entries.add(0, e);

				// The color is changed after the entry is added, which still works because the
				// list holds the same object; only the first bill's bar is highlighted.
				if (i == 0) {
					e.setColor(getResources().getColor(R.color.bar_selected_color));
				}
			}

			barChart.setShowAxis(false);
			barChart.setShowBarText(true);
			barChart.setShowAxisLabel(true);
			barChart.setBars(entries);

			barChart.setVisibility(View.VISIBLE);
			barChart.refresh();

			// The listener receives the same entries list, in the same right-to-left order as
			// bills.
			barChart.setOnBarClickedListener(new BarSelectListener(this, entries));

			// The snapshot path must be resolved for the newly selected bill before
			// updateSnapshotCard reads it.
			if (this.bills != null && this.bills.size() > 0) {
				selectedBill = bills.get(0);
				populateBillDetails();
				resolveSnapshotPath(selectedBill);
			}
			
			updateSnapshotCard();
		}

		/*
		 * open the payment flow when requested through the fragment arguments
		 */
		if(this.isOtherBillerType){
			// Runs whatever click listener updateActionButtons attached to the pay button for the
			// selected bill.
			billPayButton.performClick();
			this.isOtherBillerType = false;
		}
		
		if(getView() != null){
			getView().setVisibility(View.VISIBLE);
		}
	}
	
	final void updateSnapshotCard(){
		// Checks the path case-insensitively: "success" is tested before "failure", so a path
		// containing both shows as successful, and any other path gets the generic title.
		if(StringUtils.isEmpty(snapshotPath)){
			paymentSnapshotsCard.setVisibility(View.GONE);
		}else{
			paymentSnapshotsCard.setVisibility(View.VISIBLE);
			if(snapshotPath.toLowerCase().contains("success")){
				paymentSnapshotName.setText("Successful Payment Snapshot");
				paymentSnapshotName.setTextColor(getActivity().getResources().getColor(R.color.branevex_dark_green));
			}else if(snapshotPath.toLowerCase().contains("failure")){
				paymentSnapshotName.setText("Failed Payment Snapshot");
				paymentSnapshotName.setTextColor(getActivity().getResources().getColor(R.color.debit_color));
			}else{
				paymentSnapshotName.setText("Payment Snapshot");
				paymentSnapshotName.setTextColor(getActivity().getResources().getColor(R.color.branevex_light_orange));
			}
		}
	}

	final void populateBillDetails() {

		// Does nothing when no bill is selected, so callers may call it at any time; it redraws
		// every detail view, and the payment rows are removed first so rows from a previous bill
		// do not pile up.
		if (selectedBill != null) {

			paymentTxnContainer.removeAllViews();
			
			Utils.setBillerIcon(activity, billerIcon, selectedBill.getUserBiller());
			
			if(selectedBill.getUserBiller() != null){
				billName.setText(selectedBill.getUserBiller().getDisplayName());
			}else{
				billName.setText(selectedBill.getBillName());
			}

			// The account id "unknown" is shown as it is; any other id gets an "x" prefix, so 1234
			// becomes "x1234".
			if("unknown".equalsIgnoreCase(selectedBill.getBillAccountId())){
				billerAccountId.setText(selectedBill.getBillAccountId());
			}else{
				billerAccountId.setText("x" + selectedBill.getBillAccountId());
			}

			if(filtersActive){
				billerLabel.setVisibility(View.VISIBLE);
				// Only a system label of "business" (any case) gets the business tag; every other
				// value, including null, shows PERSONAL.
				if("business".equalsIgnoreCase(selectedBill.getUserBiller().getSystemLabel())){
					billerLabel.setText("business".toUpperCase());
					billerLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));				
				}else{
					billerLabel.setText("personal".toUpperCase());
					billerLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));				
				}
			}else{
				billerLabel.setVisibility(View.GONE);
			}
			
			Date dueDate = selectedBill.getDueDate();
			double amount = selectedBill.getTotalAmount();

			billPayDataContainer.setVisibility(View.VISIBLE);
			// Formatting requires a non-null due date, and the countdown below uses it the same
			// way.
			itemDate.setText("Due on: "+ dateFormat2.format(dueDate));
			
			// A total of exactly zero is shown as "NA" instead of a currency amount.
			if(amount != 0){
				itemAmount.setText(Utils.getCurrencyFormatNoDecimals().format(amount));
			}else{
				itemAmount.setText("NA");
			}

			itemAmount.setTextColor(getResources().getColor(R.color.due_red));
			itemDate.setTextColor(getResources().getColor(R.color.branevex_accent_color2));

			/*
			 * set due date on bill status
			 */
			billStatusDayText.setVisibility(View.VISIBLE);
			billStatusDayCount.setVisibility(View.VISIBLE);
			// Statuses 1 and 5 get a due or overdue countdown, status 0 is shown as paid with its
			// payments, and any other status hides both status views.
			if (selectedBill.getStatus() == 1
					|| selectedBill.getStatus() == 5) {
				Date today = new Date();
				// The difference is truncated to whole seconds, hours and days toward zero, so a
				// bill due in 50 hours gives diffHours 50 and days 2.
				long diff = (dueDate.getTime() - today.getTime()) / 1000;
				long diffHours = diff / (60 * 60);
				long days = diffHours / (24);

				// The size is chosen from the magnitude of days, so due and overdue counts shrink
				// alike as they grow.
				int textSize = Math.abs(days) < 100 ? 18 : (Math.abs(days) < 1000) ? 14 : 10;

				// A difference of exactly zero falls through to the overdue branch. Less than 24
				// hours ahead shows "0" and "due today".
				if (diff > 0) {

					if (diffHours < 24) {
						// due within a day
						billStatusDayCount.setText("0");
						billStatusDayText.setText("due today");
						billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					} else {
						billStatusDayCount.setText(String.valueOf(days));
						billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
						billStatusDayText.setText("day to pay");
					
						// The text set just above is corrected here for the plural.
						if(days == 1){
							billStatusDayText.setText("day to pay");
						}else{
							billStatusDayText.setText("days to pay");
						}
					}

					billStatusDayCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bill_due));

				} else {
					// show overdue bill days
					days = (-1) * days;
					diffHours = (-1) * diffHours;

					if (diffHours < 24) {
						// less than 1 day overdue
						billStatusDayText.setText("day overdue");
						billStatusDayCount.setText("1");
						billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					} else {
						billStatusDayText.setText("days overdue");
						billStatusDayCount.setText(String.valueOf(days + 1));
						billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					}

					billStatusDayCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bill_overdue));

				}
			} else if (selectedBill.getStatus() == 0) {

				billStatusDayText.setText("Paid");
				billStatusDayCount.setText("\u2713");
				billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				billStatusDayCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bill_paid));

				/*
				 * list the payment transactions of this bill
				 */
				List<UserTransaction> partialPayments = selectedBill.getDebitTransactionList();

				// Shows every debit that loadData attached, which can be several part payments.
				if (partialPayments != null && partialPayments.size() > 0) {
					for (UserTransaction t : partialPayments) {

						if (t == null) {
							continue;
						}

						LinearLayout txnItem 
						= (LinearLayout) getActivity().getLayoutInflater().inflate(
								R.layout.transaction_bill_payment,
								null);

						LinearLayout mainlayout = (LinearLayout) txnItem.findViewById(R.id.main_layout);
						
						BillerType billerType = DataCache.getInstance(activity).getBillerType(String.valueOf(selectedBill.getUserBiller().getBillerTypeId()));
				
						// Payment rows get the transaction options listener only when the biller
						// type is known and its id is not 1.
						if (billerType != null && billerType.getId() != 1){
							mainlayout.setOnClickListener(new TransactionOptionsClickListener(this, t));
						}
						
						String merchant = t.getMerchantName();
						// Falls back to the receiver name when the merchant name is empty or
						// unknown.
						if (StringUtils.isEmptyOrUnknown(merchant)) {
							merchant = t.getReceiverName();
						}
						
						((TextView) txnItem.findViewById(R.id.txnMerchantName)).setText(StringUtils.capitalizeFirstLetter(merchant));
						((TextView) txnItem.findViewById(R.id.txnAmount)).setText(Utils.getCurrencyFormatNoDecimals().format(t.getAmount()));
						((TextView) txnItem.findViewById(R.id.txnAccountName)).setText(t.getAccountName(accountsById));
						((TextView) txnItem.findViewById(R.id.txnDate)).setText(fullDateFormat.format(t.getTxnDate()));

						paymentTxnContainer.addView(txnItem);
					}
				}

			} else {
				billStatusDayText.setVisibility(View.GONE);
				billStatusDayCount.setVisibility(View.GONE);
			}

			// Hidden by default; it is only shown for a system-generated bill that has no
			// originating SMS.
			amountDisclaimer.setVisibility(View.GONE);

			/*
			 * bill msg details
			 */
			UserTransaction txn = selectedBill.getOnTransaction();

			// Both cases show the SMS text and sender when a transaction exists, but the sender
			// line is worded differently. Without a transaction, a system-generated bill explains
			// its origin and a non-system bill shows empty text.
			if (selectedBill.isSystemGenerated()) {
				/*
				 * system generated bill
				 */
				if(txn != null){

					messageText.setText(txn.getMsg());

					messageTextSender.setVisibility(View.VISIBLE);
					messageTextSender.setText("User generated using SMS from " + txn.getAddress());
				}else{
					messageText.setText("System generated based on bill due date.");
					amountDisclaimer.setVisibility(View.VISIBLE);
					messageTextSender.setVisibility(View.GONE);
				}

			}else {
				/*
				 * show the originating SMS, if any
				 */
				if (txn != null) {

					messageText.setText(txn.getMsg());

					messageTextSender.setVisibility(View.VISIBLE);
					messageTextSender.setText("Auto generated using SMS from " + txn.getAddress());

				} else {
					messageText.setText("");
					messageTextSender.setVisibility(View.GONE);
				}
			}

			updateActionButtons();
		}
	}

	private void updateActionButtons() {

		// Needs selectedBill to be non-null and activity to be set; only system-generated bills
		// can be edited or deleted from the host activity.
		if (selectedBill.isSystemGenerated()) {
			activity.setDeleteEnabled(true);
			activity.setEditEnabled(true);
		} else {
			activity.setDeleteEnabled(false);
			activity.setEditEnabled(false);
		}

		// Actions appear only for unpaid bills (status 1 or 5) that have no full-payment
		// transaction attached.
		if (selectedBill.getOffTransaction() == null
				&& (selectedBill.getStatus() == 1 
				|| selectedBill.getStatus() == 5)) {

			actionContainer.setVisibility(View.VISIBLE);

			markPaidButton.setOnClickListener(new MarkAsPaidClickListener(this));

			/*
			 * Check if any payment templates exist for this biller. 
			 */
			if(AppConfig.mockServerEnabled){

				boolean templatesExist = false;
				String templateType = null;
				
				if (paymentTemplates2 != null && !paymentTemplates2.isEmpty()) {
					/*
					 * check if templates exist for the billtypeid of the current biller
					 */
					BillerType billerType 
					= DataCache.getInstance(activity).getBillerType(String.valueOf(selectedBill.getUserBiller().getBillerTypeId()));
					// Biller type 12, or a type not found in the cache, counts as having templates
					// with no template type, which leads to SetBillerTypeClickListener. Otherwise
					// the first template whose payment type id equals the biller type id (for
					// example "3" for type 3) enables HistoryPayClickListener.
					if (billerType != null && billerType.getId() != 12) {

						for (PaymentTemplate t : paymentTemplates2) {
							if (t.getPaymentTypeId().equalsIgnoreCase(String.valueOf(billerType.getId()))) {
								templatesExist = true;
								templateType = t.getPaymentTypeId();
								break;
							}
						}
					} else {
						templatesExist = true;
					}
				}

				if (templatesExist) {
					payNowActionContainer.setVisibility(View.VISIBLE);
					billPayLabel.setText("Pay Now");
					if (StringUtils.isNotEmpty(templateType)) {
						billPayButton.setOnClickListener(new HistoryPayClickListener(this));
					} else {
						billPayButton.setOnClickListener(new SetBillerTypeClickListener(this));
					}
				}

				if(!templatesExist){
					payNowActionContainer.setVisibility(View.GONE);
				}
			}

		} else {
			actionContainer.setVisibility(View.GONE);
			payNowActionContainer.setVisibility(View.GONE);
		}

	}

	@Override
	protected final boolean isNetworkAvailable() {
		// Needs activity from loadData; it returns true only when an active network exists and is
		// both available and connected.
		ConnectivityManager cm = 
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && 
				activeNetwork.isAvailable() &&
				activeNetwork.isConnected();
		return isConnected;

	}

	@Override
	protected final void showConnectionDialog(){

		// The two listener classes handle the dialog's two buttons, and the tag lets the fragment
		// manager find the dialog.
		ConnectionDialogFragment fragment = new ConnectionDialogFragment();
		fragment.setPositiveListener(new DismissHistoryDialogListener(this));
		fragment.setNegativeListener(new OpenSettingsHistoryDialogListener(this));
		fragment.show(activity.getSupportFragmentManager(), "connection-dialog");

	}

	@Override
	public void onResume() {
		super.onResume();

		// Register for receiving notifications of biller type change 
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with the action "biller_type_update" reach the receiver.
		filter.addAction("biller_type_update");
		getActivity().registerReceiver(billerTypeUpdateReceiver, filter);        

	}

	@Override
	public void onPause(){
		super.onPause();
		// Must stay paired with the registration in onResume; unregistering a receiver that is not
		// registered throws.
		getActivity().unregisterReceiver(this.billerTypeUpdateReceiver);

	}
	
	public final UserBill getSelectedBill() {
		return selectedBill;
	}

	@Override
	protected final void onPausedHook() {
		super.onPausedHook();
		accountsById.clear();
		paymentTemplates2 = null;
		bills.clear();
		userBiller = null;
		
		snapshotPath = null;
	}
	
}
