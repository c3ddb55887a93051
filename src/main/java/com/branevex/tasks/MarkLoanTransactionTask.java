/*
 * Marks a UserTransaction as a loan event between the current user and one counterparty, on a
 * background thread. The counterparty and the user's side come either from a SplitTransaction and
 * its SplitTransactionData, or directly from the constructor. markBillPaid sets the message
 * subtype plus the sender or receiver fields. It then updates the row unless the message type does
 * not match the user's side. onPostExecute shows a toast if any exception was caught, then
 * refreshes the activity if it is resumed.
 */
package com.branevex.tasks;

import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;

public final class MarkLoanTransactionTask extends AbsSplitTransactionSaveTask {

	private BaseActivity activity5;

	private final UserTransaction userTransaction;
	
	private SplitTransaction splitTransaction;

	/**
	 * Set when the message type does not fit the user's side. The final update is then skipped, so
	 * none of the in-memory changes are written, including the split data link.
	 */
	private boolean skipUpdate = false;
	
	/**
	 * isPayer and counterpartyPhone come from the second constructor, or are derived in
	 * markBillPaid from the split when the first constructor is used.
	 */
	private boolean isPayer;

	private String counterpartyPhone;
	
	private boolean failed = false;
	
	@Override
	protected final Void doInBackground(Void... params) {
		return markBillPaid();
	}

	@Override
	protected final void onPostExecute(Void v) {
		if (failed) {
			Toast.makeText(activity5, "Failed to link the transaction", Toast.LENGTH_LONG).show();
		}
		if ((activity5 != null) && activity5.isActivityResumed()) {
			activity5.initializeDataAsync();
			activity5.refreshView();
		}
	}

	/**
	 * With a split given, its split data decides between a new loan and a returned one.
	 */
	public MarkLoanTransactionTask(BaseActivity activity, SplitTransaction st, UserTransaction userTransaction) {
		super(activity);
		this.activity5 = activity;
		this.userTransaction = userTransaction;
		this.splitTransaction = st;
	}
	
	/**
	 * With no split, markBillPaid skips the split lookup, always records a returned loan from
	 * isPayer, and calls saveLoan before updating.
	 */
	public MarkLoanTransactionTask(BaseActivity activity, UserTransaction userTransaction, boolean isPayer, String counterPartyId) {
		super(activity);
		this.activity5 = activity;
		this.userTransaction = userTransaction;
		this.isPayer = isPayer;
		this.counterpartyPhone = counterPartyId;
	}

	private Void markBillPaid() {
		ConnectionSource connectionSource = null;
		try {
			// A null connection skips all work without setting failed, so no toast appears.
			if ((connectionSource = activity5.getConnection()) != null) {
				User user = activity5.getUser_2();
				UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(connectionSource);
				DaoFactory.getSplitTransactionDao(connectionSource);
				SplitTransactionDataDao splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(connectionSource);
				ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
				
				SplitTransactionData splitInfo = null;
				
				if (splitTransaction != null) {
					// If no split data is found, isPayer and counterpartyPhone are never set,
					// so nothing is classified or saved.
					splitInfo = splitTransactionDataDao.queryForId(splitTransaction.getSplitTransactionDataId());				
					if (splitInfo != null) {
						this.userTransaction.setSplitTransactionDataId(splitInfo.getSplitTransactionDataId());
						// The user is the payer when the split's payer phone equals theirs. The
						// counterparty is then the split member, and otherwise the payer.
						if (splitTransaction.getPaidByGroupMemberPhoneNumber().equals(user.getPhoneNumber())) {
							this.counterpartyPhone = splitTransaction.getSplitGroupMemberPhoneNumber();
							this.isPayer = true;
						} else {
							this.counterpartyPhone = splitTransaction.getPaidByGroupMemberPhoneNumber();
							this.isPayer = false;						
						}
					} else {
						return null;
					}
				}
				
				// Contacts are keyed by phone number. A number that is not a saved contact goes by
				// the number itself.
				Contact counterParty = contactDao.queryForId(this.counterpartyPhone);
				if (counterParty == null) {
					counterParty = new Contact();
					counterParty.setPhoneNumber(this.counterpartyPhone);
					counterParty.setName(this.counterpartyPhone);
				}
				
				if (splitInfo != null) {
					// Methods 10 and 11 give loan-given or loan-taken, and 12 and 13 give the
					// returned subtypes. Any other value sets no subtype, yet skipUpdate stays
					// false, so the split link is still saved.
					if (10 != splitInfo.getDivideunequallymethod() 
								&& 11 != splitInfo.getDivideunequallymethod()) {
						if (13 == splitInfo.getDivideunequallymethod() 
								|| 12 == splitInfo.getDivideunequallymethod()) {
							/* lend or borrow between two people */
							if (splitTransaction.getPaidByGroupMemberPhoneNumber().equals(user.getPhoneNumber())) {
								// In both method groups, the user as payer needs a
								// debit-transaction and the user as split member needs a
								// credit-transaction. For example, payer plus credit-transaction
								// sets skipUpdate, and nothing is written.
								if ("debit-transaction".equals(userTransaction.getMsgType())) {
									userTransaction.setMsgSubType("loan-taken-returned");
									userTransaction.setReceiverAccountId(splitTransaction.getSplitGroupMemberPhoneNumber());
									userTransaction.setReceiverName(counterParty.getName());
									userTransaction.setReceiverAccountType("user");
								} else {
									skipUpdate = true;
								}
							} else {
								if ("credit-transaction".equals(userTransaction.getMsgType())) {
									userTransaction.setMsgSubType("loan-given-returned");
									userTransaction.setSenderAccountId(splitTransaction.getPaidByGroupMemberPhoneNumber());
									userTransaction.setSenderName(counterParty.getName());
									userTransaction.setSenderAccountType("user");
								} else {
									skipUpdate = true;
								}
							}
						}
					} else {
						/* lend or borrow between two people */
						if (splitTransaction.getPaidByGroupMemberPhoneNumber().equals(user.getPhoneNumber())) {
							if ("debit-transaction".equals(userTransaction.getMsgType())) {
								userTransaction.setMsgSubType("loan-given");
								userTransaction.setReceiverAccountId(splitTransaction.getSplitGroupMemberPhoneNumber());
								userTransaction.setReceiverName(counterParty.getName());
								userTransaction.setReceiverAccountType("user");
							} else {
								skipUpdate = true;
							}
						} else {
							if ("credit-transaction".equals(userTransaction.getMsgType())) {
								userTransaction.setMsgSubType("loan-taken");
								userTransaction.setSenderAccountId(splitTransaction.getPaidByGroupMemberPhoneNumber());
								userTransaction.setSenderName(counterParty.getName());
								userTransaction.setSenderAccountType("user");
							} else {
								skipUpdate = true;
							}
						}
					}
				} else {
					// Here the subtype follows isPayer alone, with no message type check. A payer
					// records the counterparty as sender; otherwise the counterparty is recorded
					// as receiver.
					if (isPayer) {
						userTransaction.setMsgSubType("loan-given-returned");		
						userTransaction.setSenderAccountId(this.counterpartyPhone);
						userTransaction.setSenderName(counterParty.getName());
						userTransaction.setSenderAccountType("user");						
					} else {
						userTransaction.setMsgSubType("loan-taken-returned");
						userTransaction.setReceiverAccountId(this.counterpartyPhone);
						userTransaction.setReceiverName(counterParty.getName());
						userTransaction.setReceiverAccountType("user");
					}
					saveLoan(counterParty, userTransaction, true);
				}
				
				if (!skipUpdate) {
					transactionDao.update(userTransaction);
				}
				
			}
		} catch (Exception e) {
			// Nothing here rolls back earlier writes, such as saveLoan's, when a later step
			// throws. The error is logged and failed is set.
			Log.e("MarkBillPaidTask", "error updating bill", e);
			failed = true;
		}
		return null;
	}

	@Override
	public final UserTransaction getTransaction() {		
		return userTransaction;
	}

}
