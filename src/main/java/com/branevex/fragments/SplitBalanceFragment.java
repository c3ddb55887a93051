/*
 * Lists split-type user accounts with their current balances, optionally limited to the members of
 * one split group named in the arguments. onCreateView binds the views, starts with swipe refresh
 * disabled and hands scroll events to SplitBalanceRefreshEnabledListener. loadData resolves the
 * base activity and fills accounts, and refreshData shows either the no-data layout or one
 * clickable row per account. Both calls do nothing while no base activity is available.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.UserAccount;
import com.branevex.exceptions.ActivityNullException;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplitBalanceFragment extends BaseFragment{
	
	/**
	 * Stays null until getBaseActivity succeeds, and loadData and refreshData both skip their work
	 * while it is null.
	 */
	BaseActivity activity;
	
	private CustomScrollView scrollView;
	
	private LinearLayout accountsContainer;
	
	RelativeLayout noDataLayout;
	
	CardView balanceCard;
	
	/**
	 * Cleared and refilled on each successful load, then read by refreshData.
	 */
	List<UserAccount> accounts = new ArrayList<UserAccount>();
	
	String groupId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		LayoutInflater local = LayoutInflater.from(getActivity());
		
		View parent = local.inflate(R.layout.fragment_split_balance, container, false);
		
		balanceCard = (CardView)parent.findViewById(R.id.balance_card);
		noDataLayout = (RelativeLayout) parent.findViewById(R.id.no_data_layout);
		setSwipeRefreshLayout((SwipeRefreshLayout) parent.findViewById(R.id.swipe));
		
		accountsContainer = (LinearLayout)parent.findViewById(R.id.userAccountsContainer);
		scrollView = (CustomScrollView)  parent.findViewById(R.id.transactions_scroll);
		
		if(getArguments() != null) {
			groupId = getArguments().getString("PROPERTY_SPLIT_GROUP_ID");
		}
		
		setSwipeRefreshLayout((SwipeRefreshLayout) parent.findViewById(R.id.swipe));
		// Swipe refresh starts disabled, and its refresh events go to SplitBalanceRefreshListener.
		getSwipeRefreshLayout().setEnabled(false);
		getSwipeRefreshLayout().setOnRefreshListener(new SplitBalanceRefreshListener(this));
		scrollView.setScrollListener(new SplitBalanceRefreshEnabledListener(this));
		
		return parent;
	}

	@Override
	protected final void loadData() {
		// An ActivityNullException is swallowed, leaving activity null, so this load and the next
		// refresh do nothing.
		if(activity == null) {
			try {
				activity = getBaseActivity();
			} catch (ActivityNullException e) {
				//do nothing
			}
		}
		
		if(activity != null) {
			//query all split type accounts, as they are needed in either case
			
			try {			
				UserAccountDao uad = DaoFactory.getUserAccountDao(this.getConnection());
				SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(this.getConnection());
				
				List<UserAccount> splitUserAccounts = uad.getSplitTypeUserAccounts();
				List<SplitGroupMember> members = null;
				
				// With no group id, members stays null and every split-type account is shown
				// unfiltered.
				if(StringUtils.isNotEmpty(groupId)) {
					members = splitGroupMemberDao.getBySplitGroupId(groupId);
				}
	
				// If a query below throws, accounts stays empty or partly filled, and refreshData
				// shows whatever it holds.
				accounts.clear();
				
				for(UserAccount ua : splitUserAccounts) {
					if(members != null) {
						for(SplitGroupMember m : members) {
							// An account belongs to the group when its id equals a member's phone
							// number; the row later shows that id as the phone number.
							if(ua.getId().equals(m.getPhoneNumber())) {
								//the account belongs to the specified group; only accounts with a last reported date are added
								Date lastReportedDate = ua.getDateLastReported();
								// Under a group filter, an account with no last-reported date is
								// left out.
								if(lastReportedDate != null) {
									Date threeMonthsBefore = DateUtils.addMonths(lastReportedDate, -3);
									if(lastReportedDate.getTime() >= threeMonthsBefore.getTime()) {
										accounts.add(ua);										
									}								
								}										
								
								// The inner loop stops at the first matching member, so an account
								// is added at most once.
								break;							
							}
						}
					}else {
						//there are no members specified, so just add the account to the list to be shown..
						accounts.add(ua);
					}
				}
			} catch (SQLException e) {
				Log.e("SplitBalanceFragment", "" , e);
			}			
		}
	}

	@Override
	public final void refreshData() {
		if(activity != null) {
			
			if(accounts == null || accounts.size() == 0){
				noDataLayout.setVisibility(View.VISIBLE);
				balanceCard.setVisibility(View.GONE);
			}else{
				balanceCard.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				//add views to accounts container
				accountsContainer.removeAllViews();
				for(UserAccount acc : accounts) {
					if(acc != null) {
						View v = createAccountView(activity, acc);			
						accountsContainer.addView(v);
					}
				}					
			}			
		}
	}
	
	private View createAccountView(BaseActivity activity, UserAccount acc) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		
		View view = inflater.inflate(R.layout.fragment_split_balance_list_item, accountsContainer, false);
		
		ImageView profilePic = (ImageView) view.findViewById(R.id.profilePic);
		TextView accountName = (TextView) view.findViewById(R.id.contactName);
		TextView phone = (TextView) view.findViewById(R.id.phoneNumber);
		TextView balance = (TextView) view.findViewById(R.id.currentBalance);
		
		TextView owingText = (TextView) view.findViewById(R.id.owedToMeLabel);
		
		ContactDao contactDao;
		Contact contact = null;
		// The contact is looked up by the account id. On failure the stack trace is printed and
		// contact stays null, so the layout's default picture remains.
		try {
			contactDao = DaoFactory.getContactDao(activity.getConnection());
			contact = contactDao.queryForId(acc.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		
		if(contact != null && StringUtils.isNotEmpty(contact.getProfilePicture())) {
			ContactUtils.setContactImage(activity, profilePic, contact.getProfilePicture(), R.drawable.ic_split_silhoutte, 32);
		}
		
		accountName.setText(acc.getDisplayName(null));
		
		phone.setText(acc.getId());
		
		// The int cast truncates toward zero, so a balance of -0.6 shows "Settled", while -5.4
		// shows "You owe" with the amount negated. A positive balance keeps the layout's label
		// text in credit colour.
		if((int)acc.getCurrentBalance() < 0) {
			owingText.setText("You owe");
			balance.setText(Utils.getCurrencyFormatNoDecimals().format(acc.getCurrentBalance()*(-1)));
			balance.setTextColor(activity.getResources().getColor(R.color.debit_color));
			owingText.setTextColor(activity.getResources().getColor(R.color.debit_color));
		}else if((int)acc.getCurrentBalance() > 0){
			balance.setText(Utils.getCurrencyFormatNoDecimals().format(acc.getCurrentBalance()));
			balance.setTextColor(activity.getResources().getColor(R.color.credit_color));
			owingText.setTextColor(activity.getResources().getColor(R.color.credit_color));
		}else {
			balance.setText("Settled");
			balance.setTextColor(activity.getResources().getColor(R.color.branevex_accent_color));
			owingText.setVisibility(View.GONE);
		}
		final String accountId = acc.getId();
		view.setOnClickListener(new SplitAccountOpenClickListener(this, activity, accountId));		
				
		return view;
	}	
}
