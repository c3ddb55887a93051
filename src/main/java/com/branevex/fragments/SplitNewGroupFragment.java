/*
 * Screen for splitting one expense among group members, either starting fresh or editing a split
 * already stored for a transaction. loadData reads the user's own contact, the transaction or
 * group named in the arguments and any stored split data, then builds a member list with the user
 * first; that first entry is moved into selfMember. refreshData must run after loadData: it pushes
 * this state into the views and, while the SplitContactAdapter (splitCalculator) is still empty,
 * into that adapter, which then holds the live member amounts. The member and amount callbacks
 * keep the paid-by spinner and totals in step, and hasValidSplit checks unequal shares before
 * starting SplitTransactionTask.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.ContactSearchAdapter;
import com.branevex.adapters.SplitContactAdapter;
import com.branevex.cache.DataCache;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserTransaction;
import com.branevex.tasks.SplitTransactionTask;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SplitNewGroupFragment extends BaseSplitSpendFragment implements CompoundButton.OnCheckedChangeListener {

	LinearLayout rootView = null;

	LinearLayout membersContainer;

	public LinearLayout splitMainContainer;

	ListView contactsList = null;

	public LinearLayout profilesContainer;

	TextView totalAmountDisplay;

	TextView nameDisplay;

	TextView phoneNumberDisplay;

	LinearLayout clickableArea;

	LinearLayout searchBoxContainer;

	public LinearLayout txnInfoContainer;

	LinearLayout usedUpAmountContainer;

	Spinner splitTypeSpinner;

	private Spinner paidBySpinner;

	private TextView remainingAmountText;

	private TextView usedUpAmountText;

	EditText groupNameEditText;

	private TextView splitBetweenText;

	SplitGroupMember selfMember = null;

	List<SplitGroupMember> members = null;

	double initialAmount = 0;

	/**
	 * Position 0 is the equal mode and position 1 the unequal mode; refreshData selects the
	 * spinner by these positions.
	 */
	private String[] divisionModes = { "Equally", "Unequally" };

	String groupName;

	/**
	 * When set, the next loadData copies the name and phone of the user's own contact onto
	 * selfMember, then clears the flag.
	 */
	boolean loadPending;

	/**
	 * Chooses between the compact row of member pictures and the full editor with the amount list
	 * and transaction details.
	 */
	boolean showMembersList = true;

	boolean splitEdited = false;

	/**
	 * Stays true until a stored split is found for the transaction; false hides the search box and
	 * makes the member list read-only.
	 */
	private boolean isSearchMode = true;

	/**
	 * Set at the end of loadData; refreshData does nothing and radio changes are not sent to the
	 * adapter until it is true.
	 */
	boolean dataLoaded = false;

	/**
	 * Backs the paid-by spinner: index 0 is the user's first name and index i is members.get(i -
	 * 1), which onMemberRemoved relies on.
	 */
	private List<String> paidByNames;

	TextView paidByDisplay;

	TextView paidByLabel;

	SplitTransactionData splitTransactionData;

	private String splitGroupId;
	
	private SplitGroup splitGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (LinearLayout) inflater.inflate(R.layout.split_new_group, container, false);
		membersContainer = (LinearLayout) rootView.findViewById(R.id.membersContainer);
		splitMainContainer = (LinearLayout) rootView.findViewById(R.id.splitMainContainer);
		clickableArea = (LinearLayout) rootView.findViewById(R.id.bigClickableArea);
		profilesContainer = (LinearLayout) rootView.findViewById(R.id.profilesContainerLL);
		splitTypeSpinner = (Spinner) rootView.findViewById(R.id.splitTypeSpinner);
		ArrayAdapter divisionAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, divisionModes);
		splitTypeSpinner.setAdapter(divisionAdapter);
		splitTypeSpinner.post(new SplitGroupSpinnerInitializer(this));
		paidBySpinner = (Spinner) rootView.findViewById(R.id.paidBySpinner);
		paidBySpinner.setOnItemSelectedListener(new GroupSpinnerSelectionListener(this));
		searchBoxContainer = (LinearLayout) rootView.findViewById(R.id.search_box_container);
		payerInput = (AutoCompleteTextView) rootView.findViewById(R.id.searchBx);
		splitBetweenText = (TextView) rootView.findViewById(R.id.split_between_text);
		searchAdapter = new ContactSearchAdapter(getActivity(), this);
		payerInput.setAdapter(searchAdapter);
		payerInput.setThreshold(1);
		// A value of -1 means no transaction; loadMembers then falls back to the group id read on
		// the next line.
		setSelectedIndex(getArguments().getInt("USER_TRANSACTION_ID", -1));
		splitGroupId = getArguments().getString("PROPERTY_SPLIT_GROUP_ID");
		contactsList = (ListView) rootView.findViewById(R.id.contactsLV);
		splitCalculator = new SplitContactAdapter(getActivity(), this);
		contactsList.setAdapter(splitCalculator);
		// Fallback total when no override, split data or transaction supplies one, and pushed to
		// the adapter as an override in refreshData.
		initialAmount = getArguments().getDouble("PROPERTY_INITIAL_TXN_AMOUNT", 0.0);
		groupNameEditText = (EditText) rootView.findViewById(R.id.groupNameET);
		groupNameEditText.addTextChangedListener(new GroupNameTextWatcher(this));
		txnInfoContainer = (LinearLayout) rootView.findViewById(R.id.txnInfoDisplay);
		paidByDisplay = (TextView) rootView.findViewById(R.id.paidByDisplay);
		paidByLabel = (TextView) rootView.findViewById(R.id.paidByLabel);
		totalAmountDisplay = (TextView) rootView.findViewById(R.id.totalAmountDisplay);
		nameDisplay = (TextView) rootView.findViewById(R.id.nameDisplay);
		phoneNumberDisplay = (TextView) rootView.findViewById(R.id.phoneNumberDisplay);
		clickableArea.setOnClickListener(new PhoneVerificationClickListener(this));
		usedUpAmountContainer = (LinearLayout) rootView.findViewById(R.id.usedup_amount_container);
		remainingAmountText = (TextView) rootView.findViewById(R.id.remaining_amount);
		usedUpAmountText = (TextView) rootView.findViewById(R.id.usedup_amount);
		((ImageView) rootView.findViewById(R.id.refreshIcon)).setOnClickListener(new SaveSplitGroupClickListener(this));
		return rootView;
	}
	
	/**
	 * Checks only when there is no stored split or the user is the payer, and only for unequal
	 * splits; equal splits always pass.
	 */
	public final boolean validateSplit() {
		if (splitTransactionData == null || splitTransactionData.getPaidBy().equals(selfMember.getPhoneNumber())) {
			if(!splitCalculator.isEqualSplit()){
				double sum = splitCalculator.getSelfMember().getSplitAmount();
				List<?> contactTypes = splitCalculator.getMembers();
				for (Object cType : contactTypes) {
					sum += ((SplitGroupMember) cType).getSplitAmount();
				}
				
				// The sum must match the total as shown in the currency format. With a total of 900
				// and shares of 300, 300 and 290, the sum is 890 and the check fails.
				if (!Utils.getCurrencyFormat().format(getTotalAmount()).equals(Utils.getCurrencyFormat().format(sum))) {
					Toast.makeText(getActivity(), "The split amounts do not add up to the the total amount.", Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}
		return true;
	}
	
	public final void showDeleteDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(getString(R.string.delete_split_dialog_title));
		alertDialogBuilder.setMessage(getString(R.string.delete_split_dialog_msg));
		
		alertDialogBuilder.setPositiveButton("Ok", new DeleteSplitConfirmListener(this));
		alertDialogBuilder.setNegativeButton("Cancel", new DeleteSplitCancelListener(this));
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	protected final void loadData() {
		Log.d("SplitNewGroupFragment", "Will be obtaining UT and setting it.");
		// Runs before the member loading so a self member that already exists gets the latest name
		// and phone.
		if (loadPending) {
			loadPending = false;
			try {
				ContactDao contactDao = DaoFactory.getContactDao(getConnection());
				Contact me = contactDao.getFirstMeContact();
				if (selfMember != null) {
					selfMember.setName(me.getName());
					selfMember.setPhoneNumber(me.getPhoneNumber());
				}
			} catch (SQLException e) {
				Log.e("SplitNewGroupFragment", "", e);
			}
		}
		
		// Members are loaded only once; later calls keep the existing selfMember and members.
		if (selfMember == null) {
			// If the adapter already holds a self member, its state is reused instead of reading
			// the database again.
			if (splitCalculator.getSelfMember() != null) {
				selfMember = splitCalculator.getSelfMember();
				members = splitCalculator.getMembers();
			} else {
				members = loadMembers(getConnection(), getSelectedIndex(), splitGroupId);
				
				// Check if found existing Split
				if(getSelectedIndex() != -1) {
					try {
						UserTransactionDao userTransDao = DaoFactory.getUserTransactionDao(getConnection());
						UserTransaction ut = userTransDao.queryForId(getSelectedIndex());
						setTransaction(ut);

						SplitTransactionDataDao splitDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
						if (getTransaction().getSplitTransactionDataId() != null) {
							splitTransactionData = splitDataDao.queryForId(getTransaction().getSplitTransactionDataId());
						}
						// A stored split turns off search mode and takes the group and the
						// equal/unequal flag from it; any nonzero isdividedequally means equal.
						if(splitTransactionData != null){
							isSearchMode = false;
							SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(getConnection());
							splitGroup = splitGroupDao.queryForId(splitTransactionData.getSplitGroupId());
							splitEnabled = splitTransactionData.getIsdividedequally() == 0 ? false : true;
							Log.e("SplitNewGroupFragment", "divideEqually="+splitEnabled);
						}
					} catch (SQLException e) {
						Log.e("SplitNewGroupFragment", "", e);
					}
				}
				
				// loadMembers puts the user at index 0, so removing it leaves members holding only
				// the others; a null result leaves selfMember null and refreshData inert.
				if (members != null) {
					selfMember = members.remove(0);
				}
			}
		}
		dataLoaded = true;
	}

	/**
	 * Builds the participant list with the user at index 0. With a transaction id, members come
	 * from the stored split rows with their amounts, followed by group members absent from the
	 * split at amount 0; with only a group id, all group members except the user's phone. Returns
	 * null if there is no own contact or a query fails. Example: rows for the user 300 and A 600
	 * in a group of the user, A and B give [user 300, A 600, B 0].
	 */
	private List<SplitGroupMember> loadMembers(ConnectionSource connectionSource, int selectedIndex, String spiltGroupId) {
		List<SplitGroupMember> memberList = null;
		
		try {
			UserTransaction transaction = null;
			
			UserTransactionDao userTransDao = DaoFactory.getUserTransactionDao(connectionSource);
			SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(connectionSource);
			SplitGroupMemberDao splitGroupMemeberDao = DaoFactory.getSplitGroupMemberDao(connectionSource);

			if(selectedIndex != -1) {
				transaction = userTransDao.queryForId(selectedIndex);
			} else if(StringUtils.isNotEmpty(spiltGroupId)) {
				// Also sets the splitGroup field, which refreshData later hands to the adapter.
				splitGroup = splitGroupDao.queryForId(spiltGroupId);
			}
			Log.d("SplitNewGroupFragment", "in SplitNewGroupFragment.onCreateView for ut id:" + selectedIndex);
			ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
			
			Contact me = contactDao.getFirstMeContact();
			if (me == null) {
				return null;
			}
			
			// Fresh record for the user, used when no stored split row matches the user's phone.
			SplitGroupMember self = new SplitGroupMember();
			self.setName(me.getName());
			self.setLocalProfilePicture(me.getProfilePicture());
			self.setEmails(me.getEmails());
			self.setPhoneNumber(me.getPhoneNumber());
			self.setDateCreated(System.currentTimeMillis());
			self.setDateModified(System.currentTimeMillis());
			self.setAddedBy(me.getPhoneNumber());
			SplitTransactionData splitData = null;
			List<SplitGroupMember> groupMembers = null;
			memberList = new ArrayList<SplitGroupMember>();
			if(transaction != null) {
				SplitTransactionDataDao splitTransDataDao = DaoFactory.getSplitTransactionDataDao(connectionSource);
				SplitTransactionDao splitTransDao = DaoFactory.getSplitTransactionDao(connectionSource);
				if (transaction.getSplitTransactionDataId() != null) {
					splitData = splitTransDataDao.queryForId(transaction.getSplitTransactionDataId());
				}
				
				List<SplitTransaction> splitTransactions = null;
				
				if(splitData != null) {
					splitTransactions = splitTransDao.getBySplitTransactionDataId(splitData.getSplitTransactionDataId());
					
					SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(connectionSource);
					groupMembers = splitGroupMemberDao.getBySplitGroupId(splitData.getSplitGroupId());
				}
				
				if(splitData != null && splitTransactions != null) {
					Log.d("SplitNewGroupFragment", "Found that split exists for this UT:" + splitTransactions + " & " + splitData);
					for(SplitTransaction splitTrans : splitTransactions) {
						SplitGroupMember member = splitGroupMemeberDao.queryForId(splitTrans.getSplitGroupMemberId());
						if(member.getPhoneNumber().equals(me.getPhoneNumber())) {
							member.setSplitAmount(splitTrans.getSplitAmount());
							// The stored member record replaces the fresh one so its id and stored
							// amount carry over.
							self = member;
							if(groupMembers != null) {
								for(SplitGroupMember grpMem : groupMembers) {
									if(grpMem.getPhoneNumber().equals(me.getPhoneNumber())) {
										// Marking a group member as dealt with keeps it from being
										// appended again with a zero amount below.
										grpMem.setDealtWith(true);
										break;
									}
								}
							}
						} else {
							member.setSplitAmount(splitTrans.getSplitAmount());
							memberList.add(member);
							if(groupMembers != null) {
								for(SplitGroupMember grpMem : groupMembers) {
									if(grpMem.getPhoneNumber().equals(member.getPhoneNumber())) {
										grpMem.setDealtWith(true);
										break;
									}
								}
							}
						}
					}
				}
				
				if(groupMembers != null) {
					for(SplitGroupMember grpMem : groupMembers) {
						if(!grpMem.isDealtWith()) {
							grpMem.setSplitAmount(0.0);
							memberList.add(grpMem);
						}
					}
				}
			} else if (splitGroup != null) {
				List<SplitGroupMember> members = splitGroupMemeberDao.getBySplitGroupId(spiltGroupId);
				for(SplitGroupMember member : members) {
					if (!member.getPhoneNumber().equals(self.getPhoneNumber()))
						memberList.add(member);
				}
			}
			memberList.add(0, self);
			
			// The payer is the first member whose phone matches the stored paidBy; if none matches
			// or there is no split data, the user at index 0 is marked as payer.
			boolean found = false;
			if(splitData != null) {
				for(SplitGroupMember mem : memberList) {
					if(mem.getPhoneNumber().equals(splitData.getPaidBy())) {
						mem.setPaidForSplit(true);
						found = true;
						break;
					}
				}
			}
			if (!found){
				memberList.get(0).setPaidForSplit(true);
			}
		} catch (SQLException e) {
			Log.e("SplitNewGroupFragment", "", e);
			return null;
		}
		return memberList;
	}

	@Override
	public final void refreshData() {
		// Does nothing until the fragment is attached and loadData has finished with a self member.
		if(getActivity() == null || !dataLoaded || selfMember == null) {
			return;
		}

		// Built once, holding just the user; the branches below refill it in place so the
		// spinner's adapter keeps the same list.
		if(paidByNames == null) {
			paidByNames = new ArrayList<String>();
			paidByNames.add(selfMember.getFirstName());
			ArrayAdapter paybyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, paidByNames);
			paidBySpinner.setAdapter(paybyAdapter);
		}
		
		if(isSearchMode) {
			searchBoxContainer.setVisibility(View.VISIBLE);
			splitBetweenText.setVisibility(View.GONE);
			splitCalculator.setReadOnly(false);
		} else {
			searchBoxContainer.setVisibility(View.GONE);
			splitBetweenText.setVisibility(View.VISIBLE);
			splitCalculator.setReadOnly(true);
		}

		// Member pictures are rebuilt on every refresh, so entries from an earlier call never pile
		// up.
		membersContainer.removeAllViews();

		if (showMembersList) {
			profilesContainer.setVisibility(View.VISIBLE);
			splitMainContainer.setVisibility(View.GONE);
			txnInfoContainer.setVisibility(View.GONE);
			if(members != null && members.size() > 0) {
				membersContainer.addView(createMemberView(selfMember));
				for (SplitGroupMember member : members) {
					membersContainer.addView(createMemberView(member));
				}
			}
		} else {
			profilesContainer.setVisibility(View.GONE);
			txnInfoContainer.setVisibility(View.VISIBLE);
			splitMainContainer.setVisibility(View.VISIBLE);
			if(members != null && members.size() > 0) {
				ArrayAdapter paybyAdapter = (ArrayAdapter)paidBySpinner.getAdapter();
				
				// Refills the names as the user followed by members in order, matching the index
				// rule of paidByNames.
				paidByNames.removeAll(paidByNames);
				
				paidByNames.add(selfMember.getFirstName());
				for (SplitGroupMember member : members) {
					paidByNames.add(member.getFirstName());
				}
				paybyAdapter.notifyDataSetChanged();
			}
		}

		if(splitCalculator.isEqualSplit()) {
			usedUpAmountContainer.setVisibility(View.GONE);
		} else {
			usedUpAmountContainer.setVisibility(View.VISIBLE);
		}
		
		double totalAmount = getTotalAmount();
		totalAmountDisplay.setText(Utils.getCurrencyFormat().format(totalAmount));
		
		// When someone else paid, the cached contact name is shown, or the raw paidBy phone if the
		// cache has no contact.
		if (splitTransactionData != null && !selfMember.getPhoneNumber().equals(splitTransactionData.getPaidBy())) {
			Contact contact = DataCache.getInstance(getActivity()).getContact(splitTransactionData.getPaidBy());
			paidByDisplay.setText(contact != null ? contact.getName() : splitTransactionData.getPaidBy());
		} else {
			paidByLabel.setVisibility(View.GONE);
			paidByDisplay.setText("");
		}
		
		if (selfMember != null) {
			clickableArea.setVisibility(View.VISIBLE);
			nameDisplay.setText(selfMember.getName());

			phoneNumberDisplay.setText(ContactUtils.stripCountryCode(selfMember.getPhoneNumber()));
			totalAmountDisplay.setText(Utils.getCurrencyFormat().format(totalAmount));
		}

		// The adapter is filled only while it has no self member or no members, so edits made in
		// the adapter survive later refreshes.
		if (splitCalculator.getSelfMember() == null || splitCalculator.getMembers().size() == 0) {
			splitCalculator.setSelfMember(selfMember);
			splitCalculator.setSplitGroup(splitGroup);
			splitCalculator.setTransactionData(splitTransactionData);
			splitCalculator.setMembers(members);
			splitCalculator.setEqualSplit(splitEnabled);

			if (splitTransactionData != null) {
				splitCalculator.setMembers(members);
				// The stored flag overrides the splitEnabled value set just above, and the type
				// spinner follows it: 0 for equal, 1 for unequal.
				splitCalculator.setEqualSplit(splitTransactionData.getIsdividedequally() == 0 ? false : true);
				if (isSplitEnabled()) {
					splitTypeSpinner.setSelection(0);
				} else {
					splitTypeSpinner.setSelection(1);
				}
				// Only the payer may change how the split is divided.
				if(!splitTransactionData.getPaidBy().equals(selfMember.getPhoneNumber())) {
					splitTypeSpinner.setEnabled(false);
				}
			}

			// Ad hoc groups leave the name field as it is.
			if (splitGroup != null && !splitGroup.isAdhoc()) {
				groupName = splitGroup.getGroupName();
				groupNameEditText.setText(splitGroup.getGroupName());
			}
			
			splitCalculator.recalculateSplits();

			fitListViewHeight(contactsList);
		}
		
		if (initialAmount > 0) {
			// -1 marks no override, so the argument amount is applied only when nothing else has
			// set one.
			if(splitCalculator.overrideAmount==-1) {
				try {
					splitCalculator.setOverrideAmount(initialAmount);
				} catch (Exception e) {
					
				}
			}
		}
		
		// Spinner position is member index + 1 because position 0 is the user; with no break, the
		// last member marked as paid wins. If none is marked, the user becomes the payer.
		boolean found = false;
		if(members != null && members.size() > 0) {
			int index = 1;
			for (SplitGroupMember member : members) {
				if(member.isPaidForSplit()) {
					paidBySpinner.setSelection(index);
					found = true;
				}
				index++;
			}
		}
		if (!found){
			paidBySpinner.setSelection(0);
			selfMember.setPaidForSplit(true);
		}
	}

	/**
	 * Order of precedence: adapter override (unless -1), stored original payment amount,
	 * transaction amountPaid if nonzero else its amount, then initialAmount. Example: no override,
	 * no split data, amountPaid 0 and amount 450 give 450.
	 */
	private double getTotalAmount() {
		double totalAmount = initialAmount;
		if (splitCalculator.overrideAmount != -1) {
			totalAmount = splitCalculator.overrideAmount;
		} else if (splitTransactionData != null) {
			totalAmount = splitTransactionData.getOriginalPaymentAmount();
		} else if (getTransaction() != null) {
			totalAmount = getTransaction().getAmountPaid() != 0 ? getTransaction().getAmountPaid() : getTransaction().getAmount();
		}
		return totalAmount;
	}

	/**
	 * Uses the cached contact's picture when there is one, otherwise a placeholder, at size 32.
	 */
	private View createMemberView(SplitGroupMember member) {
		View memberView = getActivity().getLayoutInflater().inflate(R.layout.split_compressed_view_item, membersContainer, false);

		ImageView profileImage = (ImageView) memberView.findViewById(R.id.profilePic);
		Contact contact = DataCache.getInstance(getActivity()).getContact(member.getPhoneNumber());
		if(contact != null) {
			ContactUtils.setContactImage(getActivity(), profileImage, contact.getProfilePicture(), R.drawable.ic_split_silhoutte,
					32);
		} else {
			ContactUtils.setContactImage(getActivity(), profileImage, null, R.drawable.ic_split_silhoutte, 32);
		}
		
		TextView textView = (TextView) memberView.findViewById(R.id.contactName);
		textView.setText(member.getFirstName());

		return memberView;
	}

	@Override
	public final boolean hasValidSplit() {
		Log.d("SplitNewGroupFragment", "Will save the transaction now");

		// A false flag means an unequal split, the only case whose shares can fail to add up. Both
		// sides are compared as formatted currency strings, so differences hidden by the format's
		// rounding pass.
		if(!isSplitEnabled()) {
			double totalAmount = getTotalAmount();
			double splitTotal;
			SplitGroupMember self = splitCalculator.getSelfMember();
			List<SplitGroupMember> members = splitCalculator.getMembers();
			double x = self.getSplitAmount();
			splitTotal = x;
			for (SplitGroupMember i : members) {
				splitTotal += i.getSplitAmount();
			}

			if (!Utils.getCurrencyFormat().format(splitTotal).equals(Utils.getCurrencyFormat().format(totalAmount))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(Html.fromHtml("<span style='color:red'>Split Error</span>"));
				builder.setMessage(Html.fromHtml("<p>Total of split expenses must be equal to " + totalAmount + ". Currently it is <span style='color:red'>" + splitTotal + "</span></p>"))
				.setNeutralButton("OK", new DismissSplitDialogListener(this)).show();
				return false;
			}
		}

		String groupName = groupNameEditText.getText().toString();
		// Starts the save with the adapter's members and the typed group name; true means the task
		// was started, not that it has finished.
		new SplitTransactionTask((BaseActivity)getActivity(), splitCalculator, groupName, getTransaction(), null, null).execute();
		return true;
	}
	
	@Override
	public void contactSelected(ContactType selectedContact) {
		// The search box is cleared only when the adapter accepts the selection; picking a group
		// also fills the group name field.
		if (splitCalculator.addSelection(selectedContact)) {
			payerInput.setText("");
			if(selectedContact instanceof SplitGroup) {
				SplitGroup splitGroup = (SplitGroup) selectedContact;
				String groupName = splitGroup.getGroupName();
				if(groupNameEditText != null) {
					groupNameEditText.setText(groupName);
				}
			}
		}
	}
	
	@Override
	public final void onMemberSelected(SplitGroupMember member) {
		// Appended last to match the order in which the adapter lists its members.
		paidByNames.add(member.getFirstName());
		ArrayAdapter paybyAdapter = (ArrayAdapter)paidBySpinner.getAdapter();
		paybyAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onMemberRemoved(int selectedIndex) {
		// +1 skips the user at position 0; removing member 0 removes the name at position 1.
		paidByNames.remove(selectedIndex+1);
		ArrayAdapter paybyAdapter = (ArrayAdapter)paidBySpinner.getAdapter();
		paybyAdapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onAmountsChanged(double amountSelected, double totalAmount) {
		if(splitCalculator.isEqualSplit()) {
			usedUpAmountContainer.setVisibility(View.GONE);
		} else {
			usedUpAmountContainer.setVisibility(View.VISIBLE);
		}
		usedUpAmountText.setText("Total: " + Utils.getCurrencyFormatNoDecimals().format(amountSelected) + "/" + Utils.getCurrencyFormatNoDecimals().format(totalAmount));
		// Example: a total of 900 with 950 assigned shows "-50 left" and turns the used-up text to
		// the debit colour.
		double remaining = totalAmount - amountSelected;
		remainingAmountText.setText(Utils.getCurrencyFormatNoDecimals().format(remaining) + " left");
		if(remaining < 0) {
			usedUpAmountText.setTextColor(getResources().getColor(R.color.debit_color));
		} else {
			usedUpAmountText.setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both radio buttons drive one flag: equal checked or unequal unchecked gives true, and
		// the opposite gives false.
		if (buttonView.getId() == R.id.divideEquallyRB) {
			if(!isChecked) {
				setSplitEnabled(false);
			} else {
				setSplitEnabled(true);
			}
		} else if (buttonView.getId() == R.id.divideUnequallyRB) {
			if(isChecked) {
				setSplitEnabled(false);
			} else {
				setSplitEnabled(true);
			}
		}

		// Any radio change counts as an edit for isSplitModified, even if the flag ends up
		// unchanged.
		splitEdited = true;
		if(dataLoaded) {
			splitCalculator.setEqualSplit(isSplitEnabled());
		}
		Log.d("SplitNewGroupFragment", "divide equally:"
				+ isSplitEnabled());
	}

	public final String getGroupName() {
		return groupNameEditText.getText().toString();
	}

	public final boolean isSplitModified() {
		return splitCalculator != null && (splitEdited || splitCalculator.isMembersAdded());
	}

	/**
	 * The override becomes the first choice of getTotalAmount from now on.
	 */
	public final void setTotalAmount(double amount) {
		splitCalculator.setOverrideAmount(amount);
		totalAmountDisplay.setText(Utils.getCurrencyFormat().format(amount));
	}
	
	public final boolean isSplitReady() {
		return splitCalculator != null ? splitCalculator.hasActiveMembers() : false;
 	}

	public final void setShowMembersList(boolean show) {
		showMembersList = show;
	}
}
