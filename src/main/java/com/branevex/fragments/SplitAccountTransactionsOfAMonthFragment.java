/*
 * Shows the split transactions between the user's own contact and one split user account during
 * the calendar month that contains a given date. onCreateView reads the account id and the date
 * from the arguments. loadData then builds the DAOs once, queries that month's transactions and
 * fills each one with its data record, its linked user transaction, the account and the own
 * contact, caching group members by group id. refreshData needs loadData to have run first,
 * because it reads the transactions and the member cache to build one row per transaction.
 * openTransaction either opens a transaction for editing or offers to link one.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.AppStorage;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitAccountTransactionsOfAMonthFragment extends BaseFragment {

	TextView periodDetails;
	CardView mainContainer;
	LinearLayout transactionList;
	ProgressBar progressBar;
	
	/**
	 * Row date pattern: two-digit day, short month name and four-digit year.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	
	UserAccount userAccount;
	String userAccountId;
	/**
	 * Milliseconds taken from the arguments; any instant inside the month gives the same result,
	 * because loadData derives the month's begin and end from it.
	 */
	long periodBeginDate;
	
	/**
	 * Split group id to its members, filled in loadData and read by createTransactionView for loan
	 * and settlement rows; entries are never removed, so a group is fetched at most once per
	 * fragment instance.
	 */
	Map<String, List<SplitGroupMember>> membersByGroup = new HashMap<String, List<SplitGroupMember>>();
	Contact meContact;
	List<SplitTransaction> transactions;
	TextView noTxnsMessage;
	
	SplitGroupMemberDao splitGroupMemberDao;
	UserAccountDao userAccountDao;
	UserTransactionDao userTransactionDao;
	ContactDao contactDao;
	SplitTransactionDao splitTransactionDao;
	SplitTransactionDataDao splitTransactionDataDao;
	
	//opens the linked user transaction, or offers to link one if there is none
	static void openTransaction(SplitAccountTransactionsOfAMonthFragment fragment, SplitTransaction transaction) {
		// A linked user transaction opens the edit screen with its id; otherwise the link dialog
		// gets the split transaction id, and the hosting activity must be a BaseActivity for the
		// screen-name cast to work.
		if(transaction.getUserTransaction() != null) {
			Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
			intent.putExtra("txnId", transaction.getUserTransaction().getId());
			intent.putExtra("source", "Split Account Monthly Transactions");
			fragment.startActivity(intent);
		}else {
			LinkTransactionDialog dialog = new LinkTransactionDialog();
			Bundle args = new Bundle();
			args.putString("split_txn_id", transaction.getSplitTransactionId());
			args.putString("source", ((BaseActivity) fragment.getActivity()).getScreenName());
			dialog.setArguments(args);
			dialog.show(fragment.getActivity().getSupportFragmentManager(), "split-link-txn-dialog");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.split_fragment_transactions_account, container, false);
		
		mainContainer = (CardView) rootView.findViewById(R.id.mainContainer);
		noTxnsMessage = (TextView) rootView.findViewById(R.id.no_txns_msg);
		
		periodDetails = (TextView) rootView.findViewById(R.id.period_details);
		transactionList = (LinearLayout) rootView.findViewById(R.id.transactionList);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		
		// getArguments() must be non-null here, and both keys are expected; a missing long comes
		// back as 0.
		userAccountId = this.getArguments().getString("PROPERTY_SPLIT_USER_ACCOUNT_ID");
		periodBeginDate = this.getArguments().getLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE");
		Log.d("SATransactionsFragment", "begDate:"+new Date(periodBeginDate) + ", userAccountId:" + userAccountId);
		return rootView;
	}
	
	@Override
	protected final void loadData() {		
		try {
			// splitTransactionDataDao is assigned last, so a non-null value marks that every DAO,
			// the own contact and userAccount were already set up by an earlier load.
			if(splitTransactionDataDao == null) {
				splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(getConnection());
				userAccountDao = DaoFactory.getUserAccountDao(getConnection());
				userTransactionDao = DaoFactory.getUserTransactionDao(getConnection());
				contactDao = DaoFactory.getContactDao(getConnection());
				splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
				splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());				
				
				meContact = contactDao.getFirstMeContact();
				userAccount = userAccountDao.queryForId(userAccountId);				
			}
						
			//query split transactions from that user account and at the specified begin date
			meContact = contactDao.getFirstMeContact();
			// The query window runs from PeriodUtils' month begin to its month end for
			// periodBeginDate, matching the own phone number against the account id.
			transactions = splitTransactionDao.getByPayerAndPayee(meContact.getPhoneNumber(), 
					userAccount.getId(), 
					PeriodUtils.getPeriodBeginDate("month", new Date(periodBeginDate)), 
					PeriodUtils.getPeriodEndDate("month", new Date(periodBeginDate)));
							
			
			//populate the wrapped data objects in the transactions
			if(transactions != null) {
				// Each transaction's data record is looked up by id. Members are fetched only for
				// a group id not yet cached, so three transactions in one group query the member
				// DAO once.
				for(SplitTransaction t : transactions) {
					SplitTransactionData data = splitTransactionDataDao.queryForId(t.getSplitTransactionDataId());
					if(membersByGroup.get(data.getSplitGroupId()) == null) {
						List<SplitGroupMember> members = splitGroupMemberDao.getBySplitGroupId(data.getSplitGroupId());
						membersByGroup.put(data.getSplitGroupId(), members);
					}
					
					data.setUserTransactionId(userTransactionDao.getUserTxnIdBySplitTransactionDataId(data.getSplitTransactionDataId()));
					
					// The date, data record, account and own contact are copied onto the
					// transaction, because createTransactionView reads them from the transaction
					// and not from the DAOs.
					t.setTransactionDate(data.getTransactionDate());
					t.setSplitTransactionData(data);
					t.setUserAccount(userAccount);
					t.setMeContact(meContact);
				}
				
				// This second pass attaches the full user transaction, which openTransaction
				// checks to choose between editing and linking.
				for(SplitTransaction st : transactions) {
					String txnDataId = st.getSplitTransactionDataId();
					UserTransaction ut = userTransactionDao.getSpliTxn(txnDataId);
					st.setUserTransaction(ut);
				}
			}		
						
		} catch (SQLException e) {
			// A query failure is only logged; transactions keeps its previous value, so
			// refreshData shows the old list or hides the card.
			Log.e("SATransactionsFragment", "", e);
		}
	}

	@Override
	public final void refreshData() {
		// The header shows the month, and the progress bar is hidden whether or not any rows
		// follow.
		periodDetails.setText(monthYearFormat.format(new Date(periodBeginDate)));
		progressBar.setVisibility(View.GONE);
		
		if(transactions != null && transactions.size() > 0) {
			mainContainer.setVisibility(View.VISIBLE);
			
			// Old rows are cleared first so that a repeated refresh does not add a second copy of
			// every row.
			transactionList.removeAllViews();
			for(SplitTransaction t : transactions) {
				// Each row is built inside its own try, so one failing transaction is logged and
				// skipped while the rest still appear.
				try {
					View transactionView = createTransactionView(t);
					transactionList.addView(transactionView);
				} catch (Exception e) {
					Log.e("SATransactionsFragment", "Exception while creating a view for the ST", e);
				}
			}
			transactionList.setVisibility(View.VISIBLE);
		}else {
			// A null or empty list hides the whole card; noTxnsMessage is not changed here.
			mainContainer.setVisibility(View.GONE);
		}		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}	
	
	private Context activity;
	
	/**
	 * The row is inflated with transactionList as parent only for layout parameters and is not
	 * attached. One click listener serves seven child views, and the icon, texts, amounts and
	 * colours are all taken from the transaction.
	 */
	private View createTransactionView(SplitTransaction string) {
		SplitTransactionClickListener onClickListener = new SplitTransactionClickListener(this, string);
		
		Context context = getActivity();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup parentView = transactionList;
		boolean attachToRoot = false;
		int layoutResId = R.layout.split_fragment_transactions_account_item;
		
		View rootView = inflater.inflate(layoutResId , parentView, attachToRoot);
		
		
		View splitTxnContainer = rootView.findViewById(R.id.split_txn_container);
		ImageView categoryIcon = (ImageView) rootView.findViewById(R.id.txn_category_icon);
		TextView categoryName = (TextView) rootView.findViewById(R.id.txn_category_name);
		TextView whoOwes = (TextView) rootView.findViewById(R.id.whoOwes);
		TextView whoPaid = (TextView) rootView.findViewById(R.id.whoPaid);
		TextView txnDate = (TextView) rootView.findViewById(R.id.txnDate);
		TextView paidFor = (TextView) rootView.findViewById(R.id.paidFor);
		
		View groupInfoContainer = rootView.findViewById(R.id.groupInfoContainer);			
		View groupName = rootView.findViewById(R.id.groupName);
		TextView spendAmount = (TextView) rootView.findViewById(R.id.spendAmount);
		TextView splitAmount = (TextView) rootView.findViewById(R.id.splitAmount);
		
		LinearLayout line2 = (LinearLayout)rootView.findViewById(R.id.line_2);
		View bottomSeparator = rootView.findViewById(R.id.bottom_separator);
		
		whoOwes.setOnClickListener(onClickListener);
		spendAmount.setOnClickListener(onClickListener);
		splitAmount.setOnClickListener(onClickListener);
		paidFor.setOnClickListener(onClickListener);
		whoPaid.setOnClickListener(onClickListener);
		categoryIcon.setOnClickListener(onClickListener);
		categoryName.setOnClickListener(onClickListener);
		
		Category category = DataCache.getInstance(context).getCategoriesById().get(string.getSplitTransactionData().getCategoryId());
		
		Drawable catIcon = null;
		// A customized category loads its icon file from app storage; if the file is missing,
		// catIcon stays null and falls back below.
		if(category != null && category.isCustomized()) {
			AppStorage appStorage = new AppStorage(context);
			File catIconFileCustom = appStorage.resolveFile("icon_cat_"+ category.getIconFileName(), false);
			if(catIconFileCustom != null && catIconFileCustom.exists()) {
				catIcon = Drawable.createFromPath(catIconFileCustom.getPath());
			}		
		}else {
			// The name is lowercased, then every character outside a-z and 0-9 is removed. For
			// example "Home-Rent" becomes icon_cat_homerent, and with no category the name is
			// icon_cat_unknown.
			String catIconName = "icon_cat_"+ (category!=null ? category.getIconFileName() : "unknown").toLowerCase().replaceAll("[^a-z0-9]+", "");
			// getIdentifier returns 0 when no drawable has that name, which also leaves catIcon
			// null.
			int catIconId = context.getResources().getIdentifier(catIconName, "drawable", context.getPackageName());                              
			if(catIconId != 0) {
				catIcon = context.getResources().getDrawable(catIconId);
			}					
		}
		
		// Both branches end here, so any row without a resolved icon shows icon_cat_unknown.
		if(catIcon == null) {
			catIcon = context.getResources().getDrawable(R.drawable.icon_cat_unknown);
		}				
		categoryIcon.setImageDrawable(catIcon);
		
		// The icon's background must be a LayerDrawable; it is tinted with the category colour
		// only when a category was found.
		if(category != null) {
			LayerDrawable categoryCircle = (LayerDrawable)categoryIcon.getBackground();
			Utils.prepareIconBackground(categoryCircle, R.drawable.circle_dynamic_color, category.getColorCode());
		}
		
		categoryName.setText(DataCache.getInstance(context).getCategoryName(string.getSplitTransactionData().getCategoryId()));
		
		// Methods above 9 are drawn as loan or settlement rows. line_2 is hidden, and the wording
		// depends on who paid, judged by the group members rather than by the account.
		if(string.getSplitTransactionData().getDivideunequallymethod() > 9) {
			line2.setVisibility(View.GONE);
			List<SplitGroupMember> members = membersByGroup.get(string.getSplitTransactionData().getSplitGroupId());
			// More than two members only raises a long toast listing names in brackets, such as
			// "[A][B][C]"; the row is still built.
			if(members.size() > 2) {
				StringBuilder sb = new StringBuilder();
				for(SplitGroupMember m : members) {
					sb.append("[")
					.append(m.getName())
					.append("]");
				}
				Toast.makeText(getActivity(), "more than 2 members found in a loan txn: " + sb.toString(), Toast.LENGTH_LONG).show();
			}
			
			SplitGroupMember me = null;
			SplitGroupMember other = null;
			// The member whose phone matches the own contact becomes me, and any other member
			// becomes other, so with several others the last one wins.
			for(SplitGroupMember m : members) {
				if(m.getPhoneNumber().equals(meContact.getPhoneNumber())) {
					me = m;
				}else {
					other = m;
				}
			}
			
			boolean paidByMe = string.getSplitTransactionData().getPaidBy().equals(me.getPhoneNumber());
			// 10 and 11 both give "Loan given" or "Loan taken", while 12 and 13 give "You settled"
			// or the other's first name plus " settled". Any other value above 9 leaves whoOwes
			// with its layout text.
			if(string.getSplitTransactionData().getDivideunequallymethod() == 10) {
				if(paidByMe) {
					whoOwes.setText("Loan given");
				}else {
					whoOwes.setText("Loan taken");
				}
			}else if(string.getSplitTransactionData().getDivideunequallymethod() == 11) {
				if(paidByMe) {
					whoOwes.setText("Loan given");
				}else {
					whoOwes.setText("Loan taken");
				}				
			}else if(string.getSplitTransactionData().getDivideunequallymethod() == 12){
				if(paidByMe) {
					whoOwes.setText("You settled");
				}else {
					whoOwes.setText(other.getFirstName() + " settled");
				}
			}else if(string.getSplitTransactionData().getDivideunequallymethod() == 13){
				if(paidByMe) {
					whoOwes.setText("You settled");
				}else {
					whoOwes.setText(other.getFirstName() + " settled");
				}
			}
		}else {
			// In an ordinary split, the account's person owes when the own contact paid; otherwise
			// the text is "You owe".
			if(string.getMeContact().getPhoneNumber().equals(string.getPaidByGroupMemberPhoneNumber())) {
				whoOwes.setText(string.getUserAccount().getFirstName() + " owes");
			}else {
				whoOwes.setText("You owe");
			}
		}

		paidFor.setText(string.getSplitTransactionData().getShortDescription());
		// The leading comma lets this text follow the description, as in "Dinner" then ", You
		// paid".
		String paidBy = ", ";
		if(string.getPaidByGroupMemberPhoneNumber().equals(string.getMeContact().getPhoneNumber())) {
			paidBy += "You paid";
		}else {
			paidBy += string.getUserAccount().getFirstName() + " paid";
		}
		whoPaid.setText(paidBy);
		
		txnDate.setText(dateFormat.format(string.getTransactionDate()));		
		// Both amounts use the no-decimals currency format, so the shown values are rounded by
		// that format.
		spendAmount.setText(Utils.getCurrencyFormatNoDecimals().format(string.getSplitTransactionData().getOriginalPaymentAmount()));
		splitAmount.setText(Utils.getCurrencyFormatNoDecimals().format(string.getSplitAmount()));
		// The split amount is coloured as credit when the own contact paid, and as debit
		// otherwise.
		if(string.getMeContact().getPhoneNumber().equals(string.getPaidByGroupMemberPhoneNumber())) {
			splitAmount.setTextColor(context.getResources().getColor(R.color.credit_color));
		}else {
			splitAmount.setTextColor(context.getResources().getColor(R.color.debit_color));
		}
		
		return rootView;
	}
}
