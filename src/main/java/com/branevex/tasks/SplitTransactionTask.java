/*
 * Whether the user transaction already carries a split data id decides between a fresh split and
 * an edit of an existing one, and that flag, together with whether the adapter names a group,
 * chooses every later branch. The adapter supplies the self member, the chosen and removed members
 * and their amounts. saveSplit reads them once on the background thread, and onPostExecute on the
 * UI thread only checks lastException. Group, members, split data and split rows are saved in that
 * order because each later row copies ids set on the earlier ones.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.SplitContactAdapter;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;

import java.sql.Savepoint;
import java.util.Date;
import java.util.List;

/**
 * Saves the split of one user transaction in the background. It creates or renames the split
 * group, stores the admin and members, and writes per-member split rows. It adjusts each member's
 * local account balance and then triggers a split-only sync. The writes are one database
 * transaction: a failure rolls them all back, is kept in lastException and is shown in a toast.
 */
public final class SplitTransactionTask extends AsyncTask {

	/**
	 * Source of the self member, the current and removed members, their split amounts and the
	 * equal-split choice.
	 */
	private SplitContactAdapter adapter;

	private final BaseActivity activity;

	private final TextView textView;

	private final View view;

	private String groupName;

	private UserTransaction transaction;

	public SplitTransactionTask(BaseActivity activity, SplitContactAdapter adapter, String groupName,
			UserTransaction transaction, TextView textView, View view) {
		this.activity = activity;
		this.adapter = adapter;
		this.textView = null;
		this.view = null;
		this.groupName = groupName;
		this.transaction = transaction;
	}

	/**
	 * Set only in saveSplit's catch block; onPostExecute runs after doInBackground returns and
	 * reads it to decide whether to show the toast.
	 */
	private Exception lastException;

	@Override
	protected final Void doInBackground(Object[] params) {
		// The params are ignored; every input comes from the constructor fields.
		return saveSplit();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (lastException != null) {
			Toast.makeText(activity, "Failed to save the split", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Always returns null, so success or failure is seen only through lastException. The savepoint
	 * is taken before any DAO write so that the catch block can undo everything written after it.
	 */
	private Void saveSplit() {
		boolean newSplit = false;
		DatabaseConnection connection = null;
		Savepoint savepoint = null;
		try {			
			ConnectionSource connectionSource = activity.getConnection();
			connection = connectionSource.getReadWriteConnection();
			savepoint = connection.setSavePoint("split");
			SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(connectionSource);
			SplitTransactionDataDao splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(connectionSource);
			UserTransactionDao utd = DaoFactory.getUserTransactionDao(connectionSource);
			UserAccountDao uad = DaoFactory.getUserAccountDao(connectionSource);

			SplitGroup sg = null;
			SplitTransactionData std = null;

			// A stored split data id marks an edit; without one, std stays null until it is
			// created further down.
			if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId())) {
				std = splitTransactionDataDao.queryForId(transaction.getSplitTransactionDataId());
			} else {
				newSplit = true;
			}

			// Only for an edit: the equal-split choice is stored as 1 or 0 and written back only
			// when it differs, e.g. stored 1 with an unequal adapter choice becomes 0 and is
			// updated.
			if (!newSplit && std.getIsdividedequally() != (adapter.isEqualSplit() ? 1 : 0)) {
				std.setIsdividedequally(adapter.isEqualSplit() ? 1 : 0);
				splitTransactionDataDao.update(std);
			}

			// A new split without a group gets a new group, otherwise the
			// existing group is renamed.
			SplitGroupMember adminMember = adapter.getSelfMember();
			// Both conditions are needed: a new split for a group already picked in the adapter
			// goes to the else branch and reuses that group.
			if (newSplit && adapter.getSplitGroupId() == null) {

				sg = new SplitGroup();
				// With no name the group is ad hoc and named from first names, the text before the
				// first space, admin first, joined by commas; admin "Ana Lee" with members "Bo
				// Kim" and "Cy" gives "Ana,Bo,Cy". A name starting with a space has indexOf 0 and
				// is kept whole.
				if (StringUtils.isEmpty(groupName)) {
					sg.setAdhoc(true);
					StringBuilder nameContacts;
					if (adminMember.getName().indexOf(" ") > 0) {
						nameContacts = new StringBuilder(adminMember.getName().substring(0,
								adminMember.getName().indexOf(" ")));
					} else {
						nameContacts = new StringBuilder(adminMember.getName());
					}
					for (SplitGroupMember sgm : adapter.getMembers()) {
						if (sgm.getName().indexOf(" ") > 0) {
							nameContacts.append("," + sgm.getName().substring(0, sgm.getName().indexOf(" ")));
						} else {
							nameContacts.append("," + sgm.getName());
						}
					}
					sg.setGroupName(nameContacts.toString());
				} else {
					sg.setGroupName(groupName);
					sg.setAdhoc(false);
				}
				sg.setCreatedBy(adminMember.getPhoneNumber());
				sg.setDateCreated(System.currentTimeMillis());
				sg.setDateModified(System.currentTimeMillis());
				// The group id is built from the user's id and the current time in milliseconds.
				sg.setSplitGroupId(activity.getUser().getId() + System.currentTimeMillis());
				splitGroupDao.create(sg);
				// The group name also goes into contact_search keyed by the group id; the else
				// branch keeps that row's name in step with renames.
				splitGroupDao.executeRaw("insert into contact_search (name, split_group_id) values (?, ?)",
						sg.getGroupName(), sg.getSplitGroupId());
			} else {
				// For an edit the group comes from the stored split data, for a new split from the
				// group id picked in the adapter.
				if (std != null) {
					sg = splitGroupDao.queryForId(std.getSplitGroupId());
				} else if (adapter.getSplitGroupId() != null) {
					sg = splitGroupDao.queryForId(adapter.getSplitGroupId());
				}
				// A supplied name replaces the current one and clears the ad hoc flag; an empty
				// name rebuilds the ad hoc first-name list as in the branch above.
				if (StringUtils.isNotEmpty(groupName)) {

					sg.setGroupName(groupName);
					sg.setAdhoc(false);
					sg.setDateModified(System.currentTimeMillis());
					splitGroupDao.update(sg);
				} else {
					sg.setAdhoc(true);
					StringBuilder nameContacts;
					if (adminMember.getName().indexOf(" ") > 0) {
						nameContacts = new StringBuilder(adminMember.getName().substring(0,
								adminMember.getName().indexOf(" ")));
					} else {
						nameContacts = new StringBuilder(adminMember.getName());
					}
					for (SplitGroupMember sgm : adapter.getMembers()) {
						if (sgm.getName().indexOf(" ") > 0) {
							nameContacts.append("," + sgm.getName().substring(0, sgm.getName().indexOf(" ")));
						} else {
							nameContacts.append("," + sgm.getName());
						}
					}
					sg.setGroupName(nameContacts.toString());
					sg.setDateModified(System.currentTimeMillis());
					splitGroupDao.update(sg);
				}
				// Runs after either rename so the search entry matches the group's current name.
				splitGroupDao.executeRaw("update contact_search set name=? where split_group_id=?",
						sg.getGroupName(), sg.getSplitGroupId());
			}

			// save the admin and the selected members
			final SplitGroupMemberDao sgmd = DaoFactory.getSplitGroupMemberDao(connectionSource);
			// The self member row is inserted only alongside a freshly created group, with the
			// group id followed by the phone number as its member id; otherwise the existing row
			// just gets a new modified time.
			if (newSplit && adapter.getSplitGroupId() == null) {
				adminMember = adapter.getSelfMember();
				adminMember.setSplitGroupId(sg.getSplitGroupId());
				adminMember.setDateModified(System.currentTimeMillis());
				adminMember.setDateCreated(System.currentTimeMillis());
				adminMember.setSplitGroupMemberId(sg.getSplitGroupId() + adminMember.getPhoneNumber());
				sgmd.create(adminMember);
			} else {
				adminMember.setDateModified(System.currentTimeMillis());
				sgmd.update(adminMember);
			}
			// Members with an id are updated. Others are looked up by group and phone number, so
			// re-adding someone already in the group inserts no second row; a found row is copied
			// into the adapter's member, giving it the stored id that the split rows below match
			// on.
			for (SplitGroupMember sgm : adapter.getMembers()) {
				if (sgm.getSplitGroupMemberId() != null) {
					sgmd.update(sgm);
				} else {
					SplitGroupMember sgmExisting = sgmd.getByGroupIdAndPhoneNumber(sg.getSplitGroupId(),
							sgm.getPhoneNumber());
					if (sgmExisting == null) {
						sgm.setAddedBy(adminMember.getPhoneNumber());
						sgm.setSplitGroupId(sg.getSplitGroupId());
						// The member id is built from the user's id, the current time and the
						// member's phone number.
						sgm.setSplitGroupMemberId(activity.getUser().getId() + System.currentTimeMillis() + sgm.getPhoneNumber());
						sgm.setDateModified(System.currentTimeMillis());
						sgm.setDateCreated(System.currentTimeMillis());						
						sgmd.create(sgm);
					} else {
						sgm.copyFrom(sgmExisting);
					}
				}
			}

			// Only a new split gets split data, paid by the self member; the user transaction is
			// then linked to it by id, so later saves of that transaction take the edit path.
			if (newSplit) {
				// Create the split transaction data, paid by the user.
				std = new SplitTransactionData();
				std.setDateCreated(System.currentTimeMillis());
				std.setDateModified(System.currentTimeMillis());
				std.setLocation(transaction.getLocation());
				std.setOriginalPaymentAmount(transaction.getAmount());
				std.setPaidBy(adminMember.getPhoneNumber());
				std.setSplitGroupId(sg.getSplitGroupId());
				// The transaction date must be set, since its time is read here without a null
				// check.
				std.setTransactionDate(transaction.getTxnDate().getTime());
				std.setIsdividedequally(adapter.isEqualSplit() ? 1 : 0);
				std.setSplitTransactionDataId(activity.getUser().getId() + System.currentTimeMillis());
				std.setCategoryId(transaction.getCategoryId());
				std.setSubCategoryId(transaction.getSubCategoryId());
				std.setShortDescription(transaction.getReceiverName());
				std.setNotes(transaction.getTxnNote());
				splitTransactionDataDao.create(std);
				transaction.setSplitTransactionDataId(std.getSplitTransactionDataId());
				transaction.setDateModified(new Date());
				utd.update(transaction);
			}

			final SplitTransactionDao std1 = DaoFactory.getSplitTransactionDao(connectionSource);

			// Each stored split row is matched first against removed members, then against current
			// members, then against the self member. A row of a removed member is deleted and its
			// amount taken back off that member's balance, e.g. a balance of 50 with a removed
			// share of 20 leaves 30.
			if (!newSplit) {
				final List<SplitTransaction> transactions = std1.getBySplitTransactionDataId(std
						.getSplitTransactionDataId());

				List<SplitGroupMember> removedMembers = adapter.getRemovedMembers();
				List<SplitGroupMember> addedMembers = adapter.getMembers();
				for (final SplitTransaction st : transactions) {
					boolean dealtWith = false;
					// firstly consider removed ones
					if (removedMembers != null) {
						for (SplitGroupMember removedMember : removedMembers) {
							if (st.getSplitGroupMemberId().equals(removedMember.getSplitGroupMemberId())) {
								std1.delete(st);
								UserAccount removedUa = uad.queryForId(removedMember.getPhoneNumber());
								if (removedUa != null) {
									removedUa.setCurrentBalance(removedUa.getCurrentBalance() - st.getSplitAmount());
									uad.update(removedUa);
								}
								dealtWith = true;
								break;
							}
						}
					}

					if (!dealtWith) {
						// now consider the added ones
						for (SplitGroupMember addedMember : addedMembers) {
							// Rows are matched by member id; a current member that no stored row
							// matches keeps dealtWith false and gets a new row after this loop.
							if (addedMember.getSplitGroupMemberId().equals(st.getSplitGroupMemberId())) {
								// Amounts are doubles compared exactly. Only a changed amount
								// rewrites the row and moves the member's balance by the
								// difference, e.g. a balance of 40 with an old share of 10 and a
								// new share of 15 becomes 45.
								if (addedMember.getSplitAmount() != st.getSplitAmount()) {
									double oldVal = st.getSplitAmount();
									st.setSplitAmount(addedMember.getSplitAmount());
									st.setDateModified(System.currentTimeMillis());
									st.setSplitGroupMemberPhoneNumber(addedMember.getPhoneNumber());
									st.setPaidByGroupMemberId(adminMember.getSplitGroupMemberId());
									st.setPaidByGroupMemberPhoneNumber(adminMember.getPhoneNumber());
									std1.update(st);
									addedMember.setDealtWith(true);
									dealtWith = true;
									// update the account balance of the other
									// person
									UserAccount ua = uad.queryForId(addedMember.getPhoneNumber());
									// A member with no account yet gets one keyed by phone number,
									// with a fixed bank name, starting at the new share.
									if (ua == null) {
										ua = new UserAccount();
										ua.setId(addedMember.getPhoneNumber());
										ua.setName(addedMember.getName());
										ua.setBankName("MV-SPLIT-ACCOUNT");
										ua.setType("user");
										ua.setCurrentBalance(st.getSplitAmount());
										ua.setUserId(activity.getUser().getId());
										uad.create(ua);
									} else {
										ua.setCurrentBalance(ua.getCurrentBalance() - oldVal + st.getSplitAmount());
										uad.update(ua);
									}

								}
								// Marked even when the amount is unchanged, so the loop over
								// current members after this one does not create a second row for
								// it.
								addedMember.setDealtWith(true);
								break;
							}
						}
					}
					// The self member's row changes only when its amount differs; the user
					// transaction's amount paid follows it only when the row names the user's
					// phone number as payer.
					if (!dealtWith) {
						if (st.getSplitGroupMemberId().equals(adminMember.getSplitGroupMemberId())
								&& st.getSplitAmount() != adminMember.getSplitAmount()) {
							st.setSplitAmount(adminMember.getSplitAmount());
							st.setDateModified(System.currentTimeMillis());
							std1.update(st);

							// It means that user has paid
							if (st.getPaidByGroupMemberPhoneNumber().equals(adminMember.getPhoneNumber())) {
								transaction.setAmountPaid(adminMember.getSplitAmount());
								utd.update(transaction);
							}
						}
					}

				}
				// for new sgm, create new split tx

				for (SplitGroupMember sgm : addedMembers) {
					// Members that no stored row matched get a new row, and their balance grows by
					// the share, or a new account starts at it.
					if (!sgm.isDealtWith()) {
						final SplitTransaction st = new SplitTransaction();
						st.setSplitGroupMemberId(sgm.getSplitGroupMemberId());
						st.setSplitAmount(sgm.getSplitAmount());
						st.setSplitTransactionDataId(std.getSplitTransactionDataId());
						st.setSplitTransactionId(activity.getUser().getId() + System.currentTimeMillis() + sgm.getPhoneNumber());
						st.setDateCreated(System.currentTimeMillis());
						st.setSplitGroupId(sg.getSplitGroupId());
						st.setSplitGroupMemberPhoneNumber(sgm.getPhoneNumber());
						st.setPaidByGroupMemberPhoneNumber(std.getPaidBy());
						std1.create(st);

						UserAccount ua = uad.queryForId(sgm.getPhoneNumber());
						if (ua == null) {
							ua = new UserAccount();
							ua.setId(sgm.getPhoneNumber());
							ua.setName(sgm.getName());
							ua.setBankName("MV-SPLIT-ACCOUNT");
							ua.setType("user");
							ua.setCurrentBalance(st.getSplitAmount());
							ua.setUserId(activity.getUser().getId());
							uad.create(ua);
						} else {
							ua.setCurrentBalance(ua.getCurrentBalance() + st.getSplitAmount());
							uad.update(ua);
						}
					}
				}
			} else if (newSplit) {
				// A new split writes the self member's row first, paid by the self member, and
				// sets the user transaction's amount paid to the self share.
				final SplitTransaction st = new SplitTransaction();
				st.setSplitGroupMemberId(adminMember.getSplitGroupMemberId());
				st.setSplitAmount(adapter.getSelfMember().getSplitAmount());
				st.setSplitTransactionDataId(std.getSplitTransactionDataId());
				st.setSplitTransactionId(activity.getUser().getId() + System.currentTimeMillis() + adminMember.getPhoneNumber());
				st.setDateCreated(System.currentTimeMillis());
				st.setDateModified(System.currentTimeMillis());
				st.setSplitGroupId(sg.getSplitGroupId());
				st.setSplitGroupMemberPhoneNumber(adminMember.getPhoneNumber());
				st.setPaidByGroupMemberId(adminMember.getSplitGroupMemberId());
				st.setPaidByGroupMemberPhoneNumber(adminMember.getPhoneNumber());
				std1.create(st);
				transaction.setAmountPaid(adminMember.getSplitAmount());
				utd.update(transaction);
				// then one split transaction for each member
				for (final SplitGroupMember sgm : adapter.getMembers()) {
					final SplitTransaction st1 = new SplitTransaction();
					st1.setSplitGroupMemberId(sgm.getSplitGroupMemberId());
					st1.setSplitAmount(sgm.getSplitAmount());
					st1.setSplitTransactionDataId(std.getSplitTransactionDataId());
					st1.setSplitTransactionId(activity.getUser().getId() + System.currentTimeMillis() + sgm.getPhoneNumber());
					st1.setDateCreated(System.currentTimeMillis());
					st1.setDateModified(System.currentTimeMillis());
					st1.setSplitGroupId(sg.getSplitGroupId());
					st1.setSplitGroupMemberPhoneNumber(sgm.getPhoneNumber());
					st1.setPaidByGroupMemberId(adminMember.getSplitGroupMemberId());
					st1.setPaidByGroupMemberPhoneNumber(adminMember.getPhoneNumber());
					std1.create(st1);

					// Each member's balance grows by their share, e.g. an account at 5 with a
					// share of 10 becomes 15; a member without an account gets one starting at the
					// share.
					UserAccount ua = uad.queryForId(sgm.getPhoneNumber());
					if (ua == null) {
						ua = new UserAccount();
						ua.setId(sgm.getPhoneNumber());
						ua.setName(sgm.getName());
						ua.setBankName("MV-SPLIT-ACCOUNT");
						ua.setType("user");
						ua.setCurrentBalance(st1.getSplitAmount());
						ua.setUserId(activity.getUser().getId());
						uad.create(ua);
					} else {
						ua.setCurrentBalance(ua.getCurrentBalance() + st1.getSplitAmount());
						uad.update(ua);
					}
				}
			}

			// Reached only when every write succeeded; any exception rolls them back and skips the sync.
			connection.commit(savepoint);
			// Cleared so that an exception thrown by the sync call below does not try to roll back
			// an already committed savepoint.
			savepoint = null;
			SyncUtils.TriggerSyncSplitDataOnly(activity);
			
		} catch (Exception e) {
			Log.e("SplitTransactionTask", "", e);
			this.lastException = e;
			// Rollback runs only when a savepoint was taken, so a failure while getting the
			// connection is only logged and recorded; a failing rollback is logged and not
			// rethrown.
			if (savepoint != null) {
				try {
					connection.rollback(savepoint);
				} catch (Exception rollbackException) {
					Log.e("SplitTransactionTask", "", rollbackException);
				}
			}
			return null;
		}
		return null;
	}

}
