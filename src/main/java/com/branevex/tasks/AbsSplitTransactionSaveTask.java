/*
 * Saves a transaction split among contacts, or a loan with one contact, into the local database
 * through ORMLite DAOs, then starts a split-data sync. saveSplit follows a fixed order: it loads
 * or creates the split data, finds or creates the group and its member rows, creates or adjusts
 * one split transaction per member, and moves each contact's UserAccount balance. Subclasses
 * provide the transaction through getTransaction, and must set splitDivision (and optionally
 * groupName) before calling saveSplit. saveLoan records one loan event as a two-member split,
 * using the static helpers createLoanGroup and createLoanMember and the private
 * createLoanTransaction. Both save methods log and swallow every exception.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.SplitContactAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Abstract background task that holds the save logic; its AsyncTask type parameters are all Void,
 * so any result reaches the user only through the database rows and the sync it triggers.
 */
public abstract class AbsSplitTransactionSaveTask extends AsyncTask<Void, Void, Void> {

    /**
     * Current user, read once from the activity in the constructor; saveLoan uses its id as the
     * owner of any contact account it creates.
     */
    User user;
    /**
     * Supplies the database connection, the current user, and the context used for the preference
     * write and the sync trigger at the end of each save.
     */
    protected final BaseActivity activity;
    /**
     * Holds the self member, the other members, the removed members, the equal-split choice and an
     * optional existing group id; saveSplit reads it with no null check, so it must be set before
     * that call.
     */
    protected SplitContactAdapter splitDivision;
    /**
     * When empty, saveSplit uses an ad-hoc group named from first names; when set, it names the
     * group and links it to a contact_search row.
     */
    protected String groupName;
    /**
     * Last millisecond value returned by nextIdTime; it starts at 0 and only grows, so ids made
     * within one task never repeat.
     */
    private long lastIdTime;

    /**
     * Captures the activity and its user at construction, so a later change of user on the
     * activity does not reach the user field.
     */
    protected AbsSplitTransactionSaveTask(BaseActivity activity) {
        this.activity = activity;
        user = activity.getUser();
    }

    /**
     * Persists the split described by splitDivision for the transaction from getTransaction,
     * creating or updating the rows as needed. No database transaction is opened here, so if an
     * exception is logged midway, the writes made before it stay in place.
     */
    protected final void saveSplit() {
        ConnectionSource connectionSource = activity.getConnection();
        try {
            SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(connectionSource);
            SplitTransactionDataDao splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(connectionSource);
            UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
            UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);

            // A transaction that already has a split-data id is being edited; without one, the
            // whole split is new, and isNewSplit picks the create or update path in every later
            // step.
            SplitTransactionData splitData = null;
            boolean isNewSplit = false;
            if (StringUtils.isNotEmpty(getTransaction().getSplitTransactionDataId())) {
                splitData = splitTransactionDataDao.queryForId(getTransaction().getSplitTransactionDataId());
            } else {
                isNewSplit = true;
            }
            // When editing, only the equal-split flag is compared here, stored as 1 for equal and
            // 0 otherwise; the other split-data fields are refreshed further down.
            if(!isNewSplit && splitData.getIsdividedequally() != (splitDivision.isEqualSplit()?1:0)) {
                splitData.setIsdividedequally(splitDivision.isEqualSplit()?1:0);
                splitTransactionDataDao.update(splitData);
            }

            SplitGroup group = null;
            // An edited split, or a new split already tied to a group, reuses that group and may
            // rename it. Only a new split with no group id goes to the find-or-create branch
            // below.
            if(!isNewSplit || splitDivision.getSplitGroupId()!=null) {
                // The group stored on the existing split data takes priority over the group id
                // carried by splitDivision.
                if(splitData != null)
                    group = splitGroupDao.queryForId(splitData.getSplitGroupId());
                else if(splitDivision.getSplitGroupId()!=null)
                    group = splitGroupDao.queryForId(splitDivision.getSplitGroupId());

                // A given name is written only when it differs from the stored one. The group then
                // stops being ad-hoc, and the raw update keeps the matching contact_search row's
                // name in step.
                if (StringUtils.isNotEmpty(groupName)) {
                    if (!groupName.equals(group.getGroupName())) {
                        //group name changed
                        group.setGroupName(groupName);
                        group.setAdhoc(false);
                        group.setDateModified(System.currentTimeMillis());
                        splitGroupDao.update(group);
                        splitGroupDao.executeRaw("update contact_search set name=? where split_group_id=?", group.getGroupName(), group.getSplitGroupId());
                    }
                } else {
                    //set a dynamic group name
                    group.setAdhoc(true);
                    // With no name given, the group is renamed from the first word of each name,
                    // self first. Example: names "A B", "C" and "D E" give "A,C,D". A check of
                    // indexOf > 0 means a name that starts with a space is used whole.
                    StringBuilder groupNameBld = null;
                    if(splitDivision.getSelfMember().getName().indexOf(" ")>0)
                        groupNameBld = new StringBuilder(splitDivision.getSelfMember().getName().substring(0,splitDivision.getSelfMember().getName().indexOf(" ")));
                    else
                        groupNameBld = new StringBuilder(splitDivision.getSelfMember().getName());

                    for(SplitGroupMember groupMember : splitDivision.getMembers()) {
                        if (groupMember.getName().indexOf(" ") > 0)
                            groupNameBld.append("," + groupMember.getName().substring(0, groupMember.getName().indexOf(" ")));
                        else
                            groupNameBld.append("," + groupMember.getName());
                    }
                    group.setGroupName(groupNameBld.toString());
                    group.setDateModified(System.currentTimeMillis());
                    splitGroupDao.update(group);
                }
            } else {
                // New split with no known group: an ad-hoc group is found by a hash of its
                // members' phone numbers, and a named group is found by its name.
                String hashedKey = null;
                boolean isnewSplitGroup = true;
                boolean addAsContactGroup = false;
                // Phone numbers are sorted as strings before being joined, so the same set of
                // people in any order gives the same text. Example: "333", "111", "222" join to
                // "111222333", which is then MD5-hashed.
                if(StringUtils.isEmpty(groupName)) {
                    //ad-hoc group
                    List<String> phoneNumbers = new ArrayList<String>();
                    phoneNumbers.add(splitDivision.getSelfMember().getPhoneNumber());
                    for(SplitGroupMember groupMember : splitDivision.getMembers()) {
                        phoneNumbers.add(groupMember.getPhoneNumber());
                    }
                    Collections.sort(phoneNumbers);
                    StringBuilder hashKeyBuilder = new StringBuilder();
                    for(String phoneNumber : phoneNumbers)
                        hashKeyBuilder.append(phoneNumber);
                    hashedKey = Utils.hashMD5(hashKeyBuilder.toString());
                    // The hash is the ad-hoc group's id, so a direct id lookup finds any group
                    // made earlier for the same people.
                    group = splitGroupDao.queryForId(hashedKey);
                    if(group != null) {
                        isnewSplitGroup = false;
                    } else {
                        group = new SplitGroup();
                        group.setAdhoc(true);
                        // A new ad-hoc group gets the same first-word name scheme as the rename
                        // branch above.
                        StringBuilder groupNameBld = null;
                        if(splitDivision.getSelfMember().getName().indexOf(" ")>0)
                            groupNameBld = new StringBuilder(splitDivision.getSelfMember().getName().substring(0,splitDivision.getSelfMember().getName().indexOf(" ")));
                        else
                            groupNameBld = new StringBuilder(splitDivision.getSelfMember().getName());

                        for(SplitGroupMember groupMember : splitDivision.getMembers()) {
                            if(groupMember.getName().indexOf(" ")>0)
                                groupNameBld.append("," + groupMember.getName().substring(0,groupMember.getName().indexOf(" ")));
                            else
                                groupNameBld.append("," + groupMember.getName());
                        }
                        group.setGroupName(groupNameBld.toString());
                    }
                } else {
                    // Named groups are matched by name; an existing one is reused as it stands,
                    // and a missing one is built and flagged for contact_search.
                    group = splitGroupDao.getByGroupName(groupName);
                    if(group != null) {
                        isnewSplitGroup = false;
                    } else {
                        group = new SplitGroup();
                        group.setGroupName(groupName);
                        addAsContactGroup = true;
                    }
                }
                // Only groups built in this call are created. An ad-hoc group's id is its
                // phone-number hash; a named group's id is the user id followed by the current
                // millisecond count.
                if(isnewSplitGroup) {
                    group.setCreatedBy(splitDivision.getSelfMember().getPhoneNumber());
                    group.setDateCreated(System.currentTimeMillis());
                    group.setDateModified(System.currentTimeMillis());
                    if(hashedKey!=null)
                        group.setSplitGroupId(hashedKey);
                    else
                        group.setSplitGroupId(activity.getUser().getId() + System.currentTimeMillis());
                    splitGroupDao.create(group);
                }
                // Only a named group created in this call gets a contact_search row; a reused
                // named group already has one, and its name is left unchanged.
                if(addAsContactGroup) {
                    //add to Contact Search
                    group.setAdhoc(false);
                    splitGroupDao.executeRaw("insert into contact_search (name, split_group_id) values (?, ?)", group.getGroupName(), group.getSplitGroupId());
                }
            }

            SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(connectionSource);
            // Payer starts as self when self is marked as paid; any member marked as paid in the
            // loop below replaces it, so the last marked member wins.
            SplitGroupMember paidByMember = null;
            String paidByPhoneNumber = null;
            if(splitDivision.getSelfMember().isPaidForSplit()) {
                paidByMember = splitDivision.getSelfMember();
                paidByPhoneNumber = paidByMember.getPhoneNumber();
            }
            // When the group already existed, the self member is treated as a stored row and only
            // its modified time is updated.
            if(!isNewSplit || splitDivision.getSplitGroupId()!=null) {
                SplitGroupMember member = splitDivision.getSelfMember();
                member.setDateModified(System.currentTimeMillis());
                splitGroupMemberDao.update(member);
            } else {
                // For a new group, self is looked up by group id and phone number. It is created
                // with id = group id + phone number, or, when found, filled from the stored row
                // through copyFrom.
                SplitGroupMember member = splitDivision.getSelfMember();
                SplitGroupMember dbMember = splitGroupMemberDao.getByGroupIdAndPhoneNumber(group.getSplitGroupId(),member.getPhoneNumber());
                if(dbMember==null) {
                    member.setSplitGroupId(group.getSplitGroupId());
                    member.setDateModified(System.currentTimeMillis());
                    member.setDateCreated(System.currentTimeMillis());
                    member.setSplitGroupMemberId(group.getSplitGroupId() + member.getPhoneNumber());
                    splitGroupMemberDao.create(member);
                } else {
                    member.copyFrom(dbMember);
                }
            }
            // Members that already have an id are updated. Others are looked up by group and phone
            // number, then either filled from the stored row or created with the same group id +
            // phone number id scheme.
            for(SplitGroupMember splitGroupMember : splitDivision.getMembers()){
                if(splitGroupMember.getSplitGroupMemberId()!=null) {
                    splitGroupMemberDao.update(splitGroupMember);
                } else {
                    SplitGroupMember dbMember;
                        dbMember = splitGroupMemberDao.getByGroupIdAndPhoneNumber(group.getSplitGroupId(),splitGroupMember.getPhoneNumber());
                    if (dbMember != null) {
                        splitGroupMember.copyFrom(dbMember);
                    } else {
                        splitGroupMember.setAddedBy(splitDivision.getSelfMember().getPhoneNumber());
                        splitGroupMember.setSplitGroupId(group.getSplitGroupId());
                        splitGroupMember.setSplitGroupMemberId(group.getSplitGroupId() + splitGroupMember.getPhoneNumber());
                        splitGroupMember.setDateModified(System.currentTimeMillis());
                        splitGroupMember.setDateCreated(System.currentTimeMillis());
                        splitGroupMemberDao.create(splitGroupMember);
                    }
                }
                // The paying member is re-read from the database after its row is saved, so
                // paidByMember holds the stored member id used on the split transactions.
                if(splitGroupMember.isPaidForSplit()) {
                    paidByPhoneNumber = splitGroupMember.getPhoneNumber();
                    paidByMember = splitGroupMemberDao.getByGroupIdAndPhoneNumber(group.getSplitGroupId(),paidByPhoneNumber);
                }
            }

            // New split data takes its location, date, category and notes from the transaction.
            // The original payment is the full transaction amount, and the id is the user id
            // followed by the current millisecond count.
            if(isNewSplit){
                splitData = new SplitTransactionData();
                splitData.setDateCreated(System.currentTimeMillis());
                splitData.setDateModified(System.currentTimeMillis());
                splitData.setLocation(getTransaction().getLocation());
                splitData.setOriginalPaymentAmount(getTransaction().getAmount());
                splitData.setPaidBy(paidByPhoneNumber);
                splitData.setSplitGroupId(group.getSplitGroupId());
                splitData.setTransactionDate(getTransaction().getTxnDate().getTime());
                splitData.setIsdividedequally(splitDivision.isEqualSplit()?1:0);
                splitData.setSplitTransactionDataId(activity.getUser().getId() + System.currentTimeMillis());
                splitData.setCategoryId(getTransaction().getCategoryId());
                splitData.setSubCategoryId(getTransaction().getSubCategoryId());

                // Bank and card accounts, matched ignoring case, fall back from merchant to
                // receiver name, then to the payment type's display text with "Unknown" as the
                // default.
                if(getTransaction().getAccountType().equalsIgnoreCase("bank") ||
                        getTransaction().getAccountType().equalsIgnoreCase("credit-card") ||
                        getTransaction().getAccountType().equalsIgnoreCase("debit-card")){
                    String shortDescription = getTransaction().getMerchantName();
                    if(StringUtils.isEmptyOrUnknown(shortDescription))
                        shortDescription = getTransaction().getReceiverName();

                    if(StringUtils.isEmptyOrUnknown(shortDescription))
                        shortDescription = Utils.getDisplayStr(getTransaction().getPaymentType(), "Unknown");

                    splitData.setShortDescription(shortDescription);
                } else {
                    // Other account types use the merchant name unless it is empty or unknown,
                    // then the receiver name, with no further fallback.
                    String shortDesc = getTransaction().getMerchantName();
                    if(StringUtils.isEmptyOrUnknown(shortDesc))
                        shortDesc = getTransaction().getReceiverName();
                    else
                        shortDesc = getTransaction().getMerchantName();
                    splitData.setShortDescription(shortDesc);
                }
                splitData.setNotes(getTransaction().getTxnNote());
                splitData.setAttachBillPath(getTransaction().getAttachedBillPath());
                splitTransactionDataDao.create(splitData);
                // Linking the split-data id back onto the transaction makes the next save of this
                // transaction take the edit path.
                getTransaction().setSplitTransactionDataId(splitData.getSplitTransactionDataId());
                getTransaction().setDateModified(new Date());
                userTransactionDao.update(getTransaction());
            } else {
                // On edit, the original payment comes from getAmountPaid, because creating a new
                // split moved the full amount there and replaced the amount with the user's own
                // share.
                splitData.setOriginalPaymentAmount(getTransaction().getAmountPaid());
                splitData.setCategoryId(getTransaction().getCategoryId());
                if(getTransaction().getAccountType().equalsIgnoreCase("bank") ||
                        getTransaction().getAccountType().equalsIgnoreCase("credit-card") ||
                        getTransaction().getAccountType().equalsIgnoreCase("debit-card")){
                    String shortDescription = getTransaction().getMerchantName();
                    if(StringUtils.isEmptyOrUnknown(shortDescription))
                        shortDescription = getTransaction().getReceiverName();

                    if(StringUtils.isEmptyOrUnknown(shortDescription))
                        shortDescription = Utils.getDisplayStr(getTransaction().getPaymentType(), "Unknown");

                    splitData.setShortDescription(shortDescription);
                } else {
                    String shortDesc = getTransaction().getMerchantName();
                    if(StringUtils.isEmptyOrUnknown(shortDesc))
                        shortDesc = getTransaction().getReceiverName();
                    else
                        shortDesc = getTransaction().getMerchantName();
                    splitData.setShortDescription(shortDesc);
                }
                splitData.setNotes(getTransaction().getTxnNote());
                splitData.setAttachBillPath(getTransaction().getAttachedBillPath());
                splitData.setPaidBy(paidByPhoneNumber);
                splitTransactionDataDao.update(splitData);
            }

            // True when the split data has a bill path; the value is stored as a preference at the
            // end of the save.
            boolean uploadBill = false;

            if(StringUtils.isNotEmpty(splitData.getAttachBillPath()))
                uploadBill = true;

            SplitTransaction upadtedSplitTxn;
            SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(connectionSource);
            // Edit path: each earlier split transaction is soft-deleted, updated or left alone,
            // and members with no earlier transaction get a new one afterwards.
            if(!isNewSplit){
                //update the old transactions or delete them or add new ones if required
                List<SplitTransaction> prevTxns = splitTransactionDao.getBySplitTransactionDataId(splitData.getSplitTransactionDataId());
                List<SplitGroupMember> removedGroupMembers = splitDivision.getRemovedMembers();
                List<SplitGroupMember> groupMembers = splitDivision.getMembers();
                // The user's previous share defaults to the in-memory value and is replaced by the
                // stored amount from the user's own earlier split transaction. It drives the
                // balance change when another member paid.
                double selfOldAmount = splitDivision.getSelfMember().getSplitAmount();
                for(SplitTransaction prevTxn : prevTxns)
                    if(prevTxn.getSplitGroupMemberId().equals(splitDivision.getSelfMember().getSplitGroupMemberId()))
                        selfOldAmount = prevTxn.getSplitAmount();
                // Each earlier row is checked in order: first against removed members, then
                // against current members by member id, and finally as the user's own row.
                for(SplitTransaction splitTxn : prevTxns){
                    boolean skipAllUpdate = false;
                    if(removedGroupMembers!=null) {
                        for(SplitGroupMember groupMember : removedGroupMembers){
                            if(splitTxn.getSplitGroupMemberId().equals(groupMember.getSplitGroupMemberId())){
                                // Remembering whether the row was already deleted means a second
                                // removal does not reverse the balance twice.
                                boolean wasDeleted = splitTxn.isDeleted();
                                splitTxn.setDeleted(true);
                                splitTransactionDao.update(splitTxn);
                                String oldPaidBy = splitTxn.getPaidByGroupMemberPhoneNumber();
                                UserAccount removedAccount = userAccountDao.queryForId(groupMember.getPhoneNumber());
                                // Reversal depends on who paid that row. If the user paid, the
                                // member's share is taken off; if the member paid, the user's old
                                // share is added back. Example: balance 50 and share 50 paid by
                                // the user gives 0.
                                if(removedAccount != null && oldPaidBy != null && !wasDeleted) {
                                    if(oldPaidBy.equals(splitDivision.getSelfMember().getPhoneNumber()))
                                        removedAccount.setCurrentBalance(removedAccount.getCurrentBalance() - splitTxn.getSplitAmount());
                                    else if(oldPaidBy.equals(groupMember.getPhoneNumber()))
                                        removedAccount.setCurrentBalance(removedAccount.getCurrentBalance() + selfOldAmount);
                                    removedAccount.setDateLastReported(new Date());
                                    userAccountDao.update(removedAccount);
                                }
                                // Marking the row as handled keeps a removed member's row out of
                                // the share update and the self-row check below.
                                skipAllUpdate = true;
                                break;
                            }
                        }
                    }
                    boolean skipSplitAmmountUpdate = false;
                    if(!skipAllUpdate) {
                        for(SplitGroupMember groupMember : groupMembers){
                            if(groupMember.getSplitGroupMemberId().equals(splitTxn.getSplitGroupMemberId())){

                                // Doubles are compared exactly. A row is rewritten only when the
                                // share changed, but the member is marked dealt-with either way,
                                // so it is not added again as a new transaction later.
                                if(groupMember.getSplitAmount()!=splitTxn.getSplitAmount()) {
                                    double oldAmmount = splitTxn.getSplitAmount();
                                    splitTxn.setSplitAmount(groupMember.getSplitAmount());
                                    splitTxn.setDateModified(System.currentTimeMillis());
                                    splitTxn.setSplitGroupMemberPhoneNumber(groupMember.getPhoneNumber());
                                    // Payer fields are refreshed only on rows whose share changed;
                                    // unchanged rows keep their stored payer.
                                    if(paidByMember!=null)
                                        splitTxn.setPaidByGroupMemberId(paidByMember.getSplitGroupMemberId());
                                    splitTxn.setPaidByGroupMemberPhoneNumber(paidByPhoneNumber);
                                    splitTransactionDao.update(splitTxn);
                                    groupMember.setDealtWith(true);
                                    skipSplitAmmountUpdate = true;

                                    // Balances live in a UserAccount keyed by the member's phone
                                    // number and change only when the user or that member paid.
                                    // When the user paid, the balance moves by the change in the
                                    // member's share. Example: balance 30 with the share changed
                                    // from 30 to 40 gives 30 - 30 + 40 = 40. When the member paid,
                                    // the user's old share is added back and the user's current
                                    // share is taken off.
                                    if(splitDivision.getSelfMember().getPhoneNumber().equals(paidByPhoneNumber) ||
                                        groupMember.getPhoneNumber().equals(paidByPhoneNumber)) {
                                        //getting the other memeber's amount and update it
                                        UserAccount userAccount = userAccountDao.queryForId(groupMember.getPhoneNumber());
                                        // A contact with no account yet gets one keyed by phone
                                        // number, under a fixed bank name. It starts at the
                                        // member's share when the user paid, or at minus the
                                        // user's share otherwise. Example: user paid, share 40, so
                                        // the balance is 40.
                                        if(userAccount==null) {
                                            //create a new account
                                            userAccount = new UserAccount();
                                            userAccount.setId(groupMember.getPhoneNumber());
                                            userAccount.setName(groupMember.getName());
                                            userAccount.setBankName("MV-SPLIT-ACCOUNT");
                                            userAccount.setType("user");
                                            if(paidByPhoneNumber.equals(splitDivision.getSelfMember().getPhoneNumber()))
                                                userAccount.setCurrentBalance(splitTxn.getSplitAmount());
                                            else
                                                userAccount.setCurrentBalance(splitDivision.getSelfMember().getSplitAmount() * -1);
                                            userAccount.setUserId(activity.getUser().getId());
                                            userAccount.setDateLastReported(new Date());
                                            userAccount.setDeleted(false);
                                            userAccountDao.create(userAccount);
                                        } else {
                                            //update the amount
                                            if(paidByPhoneNumber.equals(splitDivision.getSelfMember().getPhoneNumber()))
                                                userAccount.setCurrentBalance(userAccount.getCurrentBalance()-oldAmmount + splitTxn.getSplitAmount());
                                            else
                                                userAccount.setCurrentBalance(userAccount.getCurrentBalance() + selfOldAmount - splitDivision.getSelfMember().getSplitAmount());
                                            userAccount.setDateLastReported(new Date());
                                            userAccount.setDeleted(false);
                                            userAccountDao.update(userAccount);
                                        }
                                    }
                                } else
                                    groupMember.setDealtWith(true);
                                // Stops at the first member whose id matches this row, so each row
                                // is compared with at most one member.
                                break;
                            }
                        }
                    }
                    // The user's own row is updated only when no member branch already handled it.
                    // When the user paid that row, the transaction amount follows the new share,
                    // matching the new-split rule that the amount is the user's share.
                    if(!skipAllUpdate && !skipSplitAmmountUpdate && splitTxn.getSplitGroupMemberId().equals(splitDivision.getSelfMember().getSplitGroupMemberId())){
                        if(splitTxn.getSplitAmount()!=splitDivision.getSelfMember().getSplitAmount()){
                            splitTxn.setSplitAmount(splitDivision.getSelfMember().getSplitAmount());
                            splitTxn.setDateModified(System.currentTimeMillis());
                            splitTransactionDao.update(splitTxn);
                            if(splitDivision.getSelfMember().getPhoneNumber().equals(splitTxn.getPaidByGroupMemberPhoneNumber())){
                                //update thw userTransaction as well
                                getTransaction().setAmount(splitDivision.getSelfMember().getSplitAmount());
                                userTransactionDao.update(getTransaction());
                            }
                        }
                    }
                }
                // Members not matched to an earlier split transaction get a new one. Their balance
                // moves by the new share: the member's share is added when the user paid, and the
                // user's share is subtracted when that member paid.
                for(SplitGroupMember groupMember : groupMembers){
                    // A member not marked as dealt-with matched no earlier split transaction, so
                    // it gets a fresh row linked to the same split data and group.
                    if(!groupMember.isDealtWith()){
                        //add as a new transaction
                        SplitTransaction newSplitTxn = new SplitTransaction();
                        newSplitTxn.setSplitGroupMemberId(groupMember.getSplitGroupMemberId());
                        newSplitTxn.setSplitAmount(groupMember.getSplitAmount());
                        newSplitTxn.setSplitTransactionDataId(splitData.getSplitTransactionDataId());
                        // nextIdTime keeps ids unique when several rows are created within the
                        // same millisecond.
                        newSplitTxn.setSplitTransactionId(activity.getUser().getId() + nextIdTime());
                        newSplitTxn.setDateCreated(System.currentTimeMillis());
                        newSplitTxn.setSplitGroupId(group.getSplitGroupId());
                        newSplitTxn.setSplitGroupMemberPhoneNumber(groupMember.getPhoneNumber());
                        splitGroupMemberDao.getByGroupIdAndPhoneNumber(group.getSplitGroupId(),splitData.getPaidBy());
                        if(paidByMember!=null)
                            newSplitTxn.setPaidByGroupMemberId(paidByMember.getSplitGroupMemberId());
                        newSplitTxn.setPaidByGroupMemberPhoneNumber(paidByPhoneNumber);
                        splitTransactionDao.create(newSplitTxn);

                        if(splitDivision.getSelfMember().getPhoneNumber().equals(paidByPhoneNumber) ||
                                groupMember.getPhoneNumber().equals(paidByPhoneNumber)) {
                            //getting the other memeber's amount and update it
                            UserAccount userAccount = userAccountDao.queryForId(groupMember.getPhoneNumber());
                            // A new account starts at the member's share when the user paid, or at
                            // minus the user's share when this member paid.
                            if(userAccount==null) {
                                //create a new account
                                userAccount = new UserAccount();
                                userAccount.setId(groupMember.getPhoneNumber());
                                userAccount.setName(groupMember.getName());
                                userAccount.setBankName("MV-SPLIT-ACCOUNT");
                                userAccount.setType("user");
                                if(paidByPhoneNumber.equals(splitDivision.getSelfMember().getPhoneNumber()))
                                    userAccount.setCurrentBalance(newSplitTxn.getSplitAmount());
                                else if(paidByPhoneNumber.equals(groupMember.getPhoneNumber()))
                                    userAccount.setCurrentBalance(splitDivision.getSelfMember().getSplitAmount()*-1);
                                userAccount.setUserId(activity.getUser().getId());
                                userAccount.setDateLastReported(new Date());
                                userAccount.setDeleted(false);
                                userAccountDao.create(userAccount);
                            } else {
                                //update the amount
                                if(paidByPhoneNumber.equals(splitDivision.getSelfMember().getPhoneNumber()))
                                    userAccount.setCurrentBalance(userAccount.getCurrentBalance() + newSplitTxn.getSplitAmount());
                                else
                                    userAccount.setCurrentBalance(userAccount.getCurrentBalance() - splitDivision.getSelfMember().getSplitAmount());
                                userAccount.setDateLastReported(new Date());
                                userAccount.setDeleted(false);
                                userAccountDao.update(userAccount);
                            }
                        }
                    }
                }
            } else {

                // New split: the user's own row is created first, then one row per member, all
                // sharing the split-data id and the payer fields.
                SplitTransaction newSplitTxn = new SplitTransaction();
                newSplitTxn.setSplitGroupMemberId(splitDivision.getSelfMember().getSplitGroupMemberId());
                newSplitTxn.setSplitAmount(splitDivision.getSelfMember().getSplitAmount());
                newSplitTxn.setSplitTransactionDataId(splitData.getSplitTransactionDataId());
                // The id is the user id followed by a strictly increasing millisecond value, so
                // rows created in the same loop get distinct ids.
                newSplitTxn.setSplitTransactionId(activity.getUser().getId() + nextIdTime());
                newSplitTxn.setDateCreated(System.currentTimeMillis());
                newSplitTxn.setDateModified(System.currentTimeMillis());
                newSplitTxn.setSplitGroupId(group.getSplitGroupId());
                newSplitTxn.setSplitGroupMemberPhoneNumber(splitDivision.getSelfMember().getPhoneNumber());

                if(paidByMember!=null)
                    newSplitTxn.setPaidByGroupMemberId(paidByMember.getSplitGroupMemberId());
                newSplitTxn.setPaidByGroupMemberPhoneNumber(paidByPhoneNumber);
                splitTransactionDao.create(newSplitTxn);

                // The full amount moves to amountPaid and the amount becomes the user's share.
                // Example: 120 split three ways at 40 each gives amountPaid 120 and amount 40.
                getTransaction().setAmountPaid(getTransaction().getAmount());
                getTransaction().setAmount(splitDivision.getSelfMember().getSplitAmount());
                userTransactionDao.update(getTransaction());
                // The user's row is kept so the member loop can use the user's share when a member
                // is the payer.
                upadtedSplitTxn = newSplitTxn;

                for(SplitGroupMember groupMember : splitDivision.getMembers()) {
                    newSplitTxn = new SplitTransaction();
                    newSplitTxn.setSplitGroupMemberId(groupMember.getSplitGroupMemberId());
                    newSplitTxn.setSplitAmount(groupMember.getSplitAmount());
                    newSplitTxn.setSplitTransactionDataId(splitData.getSplitTransactionDataId());
                    newSplitTxn.setSplitTransactionId(activity.getUser().getId() + nextIdTime());
                    newSplitTxn.setDateCreated(System.currentTimeMillis());
                    newSplitTxn.setDateModified(System.currentTimeMillis());
                    newSplitTxn.setSplitGroupId(group.getSplitGroupId());
                    newSplitTxn.setSplitGroupMemberPhoneNumber(groupMember.getPhoneNumber());

                    if(paidByMember!=null)
                        newSplitTxn.setPaidByGroupMemberId(paidByMember.getSplitGroupMemberId());
                    newSplitTxn.setPaidByGroupMemberPhoneNumber(paidByPhoneNumber);
                    splitTransactionDao.create(newSplitTxn);

                    // Balances move only when the user or this member paid. A user payment adds
                    // the member's share; a member payment subtracts the user's share. Example:
                    // member paid 90, user share 30, so a balance of 0 becomes -30.
                    if(splitDivision.getSelfMember().getPhoneNumber().equals(paidByPhoneNumber) ||
                            groupMember.getPhoneNumber().equals(paidByPhoneNumber)) {
                        //getting the other memeber's amount and update it
                        UserAccount userAccount = userAccountDao.queryForId(groupMember.getPhoneNumber());
                        if(userAccount==null) {
                            //create a new account
                            userAccount = new UserAccount();
                            userAccount.setId(groupMember.getPhoneNumber());
                            userAccount.setName(groupMember.getName());
                            userAccount.setBankName("MV-SPLIT-ACCOUNT");
                            userAccount.setType("user");
                            if(paidByPhoneNumber.equals(splitDivision.getSelfMember().getPhoneNumber()))
                                userAccount.setCurrentBalance(newSplitTxn.getSplitAmount());
                            else if(paidByPhoneNumber.equals(groupMember.getPhoneNumber())) {
                                userAccount.setCurrentBalance(upadtedSplitTxn.getSplitAmount() * -1);
                            }
                            userAccount.setUserId(activity.getUser().getId());
                            userAccount.setDateLastReported(new Date());
                            userAccount.setDeleted(false);
                            userAccountDao.create(userAccount);
                        } else {
                            //update the amount
                            if(paidByPhoneNumber.equals(splitDivision.getSelfMember().getPhoneNumber()))
                                userAccount.setCurrentBalance(userAccount.getCurrentBalance() + newSplitTxn.getSplitAmount());
                            else if(paidByPhoneNumber.equals(groupMember.getPhoneNumber())) {
                                userAccount.setCurrentBalance(userAccount.getCurrentBalance() - upadtedSplitTxn.getSplitAmount());
                            }
                            userAccount.setDateLastReported(new Date());
                            userAccount.setDeleted(false);
                            userAccountDao.update(userAccount);
                        }
                    }
                }
            }
            // Records whether a bill attachment needs uploading, then starts a sync limited to
            // split data; both run only if no earlier step threw.
            Utils.putBoolean(activity, "PROPERTY_UPLOAD_BILL_ATTACHMENTS", uploadBill);

            SyncUtils.TriggerSyncSplitDataOnly(activity);
        } catch (Exception ex) {
            Log.e("AbsSpltTxnSaveTask", "Error while saving the split transaction", ex);
        }
    }

    /**
     * Records a loan transaction as a one-row split in a two-member loan group. A transaction
     * already linked to split data returns at once, so calling this again for the same transaction
     * adds nothing.
     */
    public final void saveLoan(Contact otherContact, UserTransaction userTxn, boolean dontSync){

        // The early return is the only guard against duplicates, and it works because the
        // split-data id is written onto the transaction further down.
        if(StringUtils.isNotEmpty(userTxn.getSplitTransactionDataId()))
            return;

        //new split

        boolean isSender = userTxn.getMsgSubType().equalsIgnoreCase("loan-given-returned") ||
                           userTxn.getMsgSubType().equalsIgnoreCase("loan-taken")?true:false;
        boolean isReceiver = userTxn.getMsgSubType().equalsIgnoreCase("loan-taken-returned") ||
                            userTxn.getMsgSubType().equalsIgnoreCase("loan-given")?true:false;

        try {
            UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(activity.getConnection());
            ContactDao contactDao = DaoFactory.getContactDao(activity.getConnection());
            SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(activity.getConnection());
            SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(activity.getConnection());
            SplitTransactionDataDao splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(activity.getConnection());
            SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(activity.getConnection());


            // The user's own contact supplies the phone number used both for the loan group id and
            // to tell the two members apart.
            Contact me = contactDao.getFirstMeContact();
            String splitGroupId = Utils.getLoanSplitGroupId(me.getPhoneNumber(), otherContact.getPhoneNumber());
            SplitGroup loanSplitGroup = splitGroupDao.queryForId(splitGroupId);
            SplitGroupMember myLoanMember = null;
            SplitGroupMember otherLoanMember = null;
            // A missing group is created with both members. An existing group with no members gets
            // them now, and any count other than 0 or 2 throws, which the catch below logs, so
            // nothing more is saved.
            if(loanSplitGroup==null) {
                loanSplitGroup = createLoanGroup(activity, splitGroupDao, me, otherContact, splitGroupId, dontSync);
                myLoanMember = createLoanMember( splitGroupMemberDao, me.getPhoneNumber(), me, loanSplitGroup.getSplitGroupId(), dontSync);
                otherLoanMember = createLoanMember( splitGroupMemberDao, me.getPhoneNumber(), otherContact, loanSplitGroup.getSplitGroupId(), dontSync);
            } else {
                List<SplitGroupMember> loanGroupMembers = splitGroupMemberDao.getBySplitGroupId(loanSplitGroup.getSplitGroupId());
                if(loanGroupMembers.size()==0) {
                    myLoanMember = createLoanMember( splitGroupMemberDao, me.getPhoneNumber(), me, loanSplitGroup.getSplitGroupId(), dontSync);
                    otherLoanMember = createLoanMember( splitGroupMemberDao, me.getPhoneNumber(), otherContact, loanSplitGroup.getSplitGroupId(), dontSync);
                } else if (loanGroupMembers.size()!=2) {
                    throw new RuntimeException("Invalid group for loan, member count: " + loanGroupMembers.size());
                }
                // The stored list has exactly two members here; the one whose phone number matches
                // the user's is the user's member.
                if(loanGroupMembers.size()>0) {
                    if (loanGroupMembers.get(0).getPhoneNumber().equals(me.getPhoneNumber())) {
                        myLoanMember = loanGroupMembers.get(0);
                        otherLoanMember = loanGroupMembers.get(1);
                    } else {
                        myLoanMember = loanGroupMembers.get(1);
                        otherLoanMember = loanGroupMembers.get(0);
                    }
                }
            }


            SplitTransactionData splitTransactionData = new SplitTransactionData();
            splitTransactionData.setDateCreated(System.currentTimeMillis());
            splitTransactionData.setDateModified(System.currentTimeMillis());
            splitTransactionData.setLocation(userTxn.getLocation());
            splitTransactionData.setOriginalPaymentAmount(userTxn.getAmount());
            // The other member is the payer when they paid the user, and the user is the payer
            // otherwise.
            if(isSender)
                splitTransactionData.setPaidBy(otherLoanMember.getPhoneNumber());
            else
                splitTransactionData.setPaidBy(me.getPhoneNumber());

            splitTransactionData.setSplitGroupId(loanSplitGroup.getSplitGroupId());
            splitTransactionData.setTransactionDate(userTxn.getTxnDate().getTime());
            // Loans are always stored as divided equally, and each of the four subtypes stores its
            // own divide method code.
            splitTransactionData.setIsdividedequally(1);
            if(userTxn.getMsgSubType().equalsIgnoreCase("loan-given-returned"))
                splitTransactionData.setDivideunequallymethod(12);
            else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-taken"))
                splitTransactionData.setDivideunequallymethod(11);
            else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-taken-returned"))
                splitTransactionData.setDivideunequallymethod(13);
            else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-given"))
                splitTransactionData.setDivideunequallymethod(10);

            // Split-data id is the user id followed by the current millisecond count, the same
            // scheme saveSplit uses.
            splitTransactionData.setSplitTransactionDataId(activity.getUser().getId() + System.currentTimeMillis());
            splitTransactionData.setCategoryId(userTxn.getCategoryId());
            splitTransactionData.setSubCategoryId(userTxn.getSubCategoryId());

            // The short description names the other member by first name, with wording that
            // follows the subtype.
            if(userTxn.getMsgSubType().equalsIgnoreCase("loan-given-returned"))
                splitTransactionData.setShortDescription("Loan returned by " + otherLoanMember.getFirstName());
            else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-taken"))
                splitTransactionData.setShortDescription("Loan taken from " + otherLoanMember.getFirstName());
            else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-taken-returned"))
                splitTransactionData.setShortDescription("Loan returned to " + otherLoanMember.getFirstName());
            else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-given"))
                splitTransactionData.setShortDescription("Loan given to " + otherLoanMember.getFirstName());

            splitTransactionData.setNotes(userTxn.getTxnNote());
            splitTransactionData.setAttachBillPath(userTxn.getAttachedBillPath());
            // Cash accounts are flagged, matched ignoring case; other account types leave the flag
            // as it was.
            if("cash".equalsIgnoreCase(userTxn.getAccountType()))
                splitTransactionData.setCashTxn(true);
            // dontSync is stored on the group, members, split data and split transaction made
            // here; the sync trigger at the end still runs.
            splitTransactionData.setDontSync(dontSync);

            splitTransactionDataDao.create(splitTransactionData);

            boolean uploadBill = false;

            if(StringUtils.isNotEmpty(splitTransactionData.getAttachBillPath()))
                uploadBill = true;

            // The first member argument owns the row and the second is its payer. When the other
            // contact paid, the row belongs to the user and is paid by the other member; when the
            // user paid, the roles are swapped.
            if(userTxn.getMsgSubType().equalsIgnoreCase("loan-given-returned")) {
                //other contact returned my loan (split transaction to me from other contact)
                createLoanTransaction(splitTransactionDao, loanSplitGroup, myLoanMember, otherLoanMember, splitTransactionData, userTxn.getAmount(), dontSync);
            } else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-taken")) {
                //I took loan from other contact (split transaction to me from other contact)
                createLoanTransaction(splitTransactionDao, loanSplitGroup, myLoanMember, otherLoanMember, splitTransactionData, userTxn.getAmount(), dontSync);
            } else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-taken-returned")) {
                //I returned to other contact (split transaction to other contact)
                createLoanTransaction(splitTransactionDao, loanSplitGroup, otherLoanMember, myLoanMember, splitTransactionData, userTxn.getAmount(), dontSync);
            } else if(userTxn.getMsgSubType().equalsIgnoreCase("loan-given")) {
                //I gave loan to other contact (split transaction to other contact)
                createLoanTransaction(splitTransactionDao, loanSplitGroup, otherLoanMember, myLoanMember, splitTransactionData, userTxn.getAmount(), dontSync);
            }

            // Linking the split data to the transaction makes the early return above apply to any
            // later call.
            userTxn.setSplitTransactionDataId(splitTransactionData.getSplitTransactionDataId());
            // The contact's account is keyed by phone number and created at balance 0 if missing.
            // Money from the contact lowers it and money to the contact raises it. Example:
            // loan-given 500 takes 0 to 500, and a later loan-given-returned 500 takes it back to
            // 0.
            if(otherContact != null ) {
                UserAccount userAccount =  userAccountDao.queryForId(otherContact.getPhoneNumber());
                if(userAccount==null) {
                    userAccount = new UserAccount();
                    userAccount.setId(otherContact.getPhoneNumber());
                    userAccount.setName(otherContact.getName());
                    userAccount.setType("user");
                    userAccount.setUserId(user.getId());
                    userAccount.setCurrentBalance(0);
                    userAccount.setDeleted(false);
                    userAccountDao.create(userAccount);
                }
                if(isSender) {
                    userTxn.setSenderAccountId(otherContact.getPhoneNumber());
                    //the other contact paid me
                    userAccount.setCurrentBalance(userAccount.getCurrentBalance() - userTxn.getAmount());
                    userAccount.setDateLastReported(new Date());
                    userAccount.setDeleted(false);
                    userAccountDao.update(userAccount);
                    userTxn.setSenderAccountId(otherContact.getPhoneNumber());
                    userTxn.setSenderName(otherContact.getFirstName());
                } else if(isReceiver) {
                    userTxn.setReceiverAccountId(otherContact.getPhoneNumber());
                    //I paid the other contact
                    userAccount.setDateLastReported(new Date());
                    userAccount.setCurrentBalance(userAccount.getCurrentBalance() + userTxn.getAmount());
                    userAccount.setDeleted(false);
                    userAccountDao.update(userAccount);
                    userTxn.setReceiverAccountId(otherContact.getPhoneNumber());
                    userTxn.setReceiverName(otherContact.getFirstName());
                }
            }

            // The transaction is saved last, after its sender or receiver fields and split-data id
            // are set.
            UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(activity.getConnection());
            userTransactionDao.update(userTxn);
            Utils.putBoolean(activity, "PROPERTY_UPLOAD_BILL_ATTACHMENTS", uploadBill);
            SyncUtils.TriggerSyncSplitDataOnly(activity);
        } catch (Exception ex) {
            Log.e("AbsSpltTxnSaveTask", "Error while updating loan data", ex);
        }
    }

    /**
     * Builds an ad-hoc loan group named "For loans:" plus both contact names, with the given id. A
     * create failure is logged and the unsaved group is still returned, so callers go on to add
     * members to it.
     */
    public static SplitGroup createLoanGroup(BaseActivity activity, SplitGroupDao splitGroupDao, Contact contact1, Contact contact2, String splitGroupId, boolean dontSync) {
        SplitGroup loanSplitGroup = new SplitGroup();
        loanSplitGroup.setAdhoc(true);
        loanSplitGroup.setGroupName("For loans:" + contact1.getName() + "," + contact2.getName());
        loanSplitGroup.setSplitGroupId(splitGroupId);
        loanSplitGroup.setDateModified(System.currentTimeMillis());
        loanSplitGroup.setDateCreated(System.currentTimeMillis());
        loanSplitGroup.setCreatedBy(activity.getUser().getPhoneNumber());
        loanSplitGroup.setDontSync(dontSync);
        try {
            splitGroupDao.create(loanSplitGroup);
        } catch (SQLException e) {
            Log.e("AbsSpltTxnSaveTask", "", e);
        }
        return loanSplitGroup;
    }

    /**
     * Creates and stores one member from a contact. The member id is the group id + phone number,
     * the same scheme as saveSplit, and the given phone number is stored as addedBy. Database
     * errors go to the caller.
     */
    public static SplitGroupMember createLoanMember(SplitGroupMemberDao splitGroupMemberDao, String paidByPhoneNumber, Contact contact, String groupId, boolean dontSync) throws SQLException {
        SplitGroupMember groupMember = null;

        groupMember = new SplitGroupMember();
        groupMember.setAddedBy(paidByPhoneNumber);
        groupMember.setName(contact.getName());
        groupMember.setEmails(contact.getEmails());
        groupMember.setLocalProfilePicture(contact.getProfilePicture());
        groupMember.setPhoneNumber(contact.getPhoneNumber());
        groupMember.setSplitGroupId(groupId);
        groupMember.setSplitGroupMemberId(groupId + contact.getPhoneNumber());
        groupMember.setDateModified(System.currentTimeMillis());
        groupMember.setDateCreated(System.currentTimeMillis());
        groupMember.setDontSync(dontSync);
        splitGroupMemberDao.create(groupMember);

        return groupMember;
    }

    /**
     * Creates one loan split transaction for the whole amount, owned by the first member and paid
     * by the second. The id uses the current millisecond count, and a create failure is only
     * logged, so saveLoan goes on to update balances.
     */
    private void createLoanTransaction(SplitTransactionDao splitTransactionDao, SplitGroup loanSplitGroup, SplitGroupMember splitGroupMember, SplitGroupMember paidBySplitGroupMember, SplitTransactionData splitTransactionData, double amount, boolean dontSync){
        //create a new transaction
        SplitTransaction splitTransaction = new SplitTransaction();
        splitTransaction.setSplitGroupMemberId(splitGroupMember.getSplitGroupMemberId());
        splitTransaction.setSplitAmount(amount);
        splitTransaction.setSplitTransactionDataId(splitTransactionData.getSplitTransactionDataId());
        splitTransaction.setSplitTransactionId(activity.getUser().getId() + System.currentTimeMillis());
        splitTransaction.setDateCreated(System.currentTimeMillis());
        splitTransaction.setSplitGroupId(loanSplitGroup.getSplitGroupId());
        splitTransaction.setSplitGroupMemberPhoneNumber(splitGroupMember.getPhoneNumber());
        splitTransaction.setPaidByGroupMemberId(paidBySplitGroupMember.getSplitGroupMemberId());
        splitTransaction.setPaidByGroupMemberPhoneNumber(paidBySplitGroupMember.getPhoneNumber());
        splitTransaction.setDontSync(dontSync);
        try {
            splitTransactionDao.create(splitTransaction);
        } catch (SQLException e) {
            Log.e("AbsSpltTxnSaveTask", "", e);
        }
    }

    /**
     * Returns the current time in milliseconds, raised when needed so each call is strictly
     * greater than the last. Example: last value 1000 and clock 1000 give 1001; a clock that moved
     * back to 990 then gives 1002.
     */
    private long nextIdTime() {
        long now = System.currentTimeMillis();
        if (now <= lastIdTime)
            now = lastIdTime + 1;
        lastIdTime = now;
        return now;
    }

    /**
     * Transaction being split; saveSplit reads and updates it through many calls, so changes made
     * through one call reach later ones only if every call returns the same object.
     */
    public abstract UserTransaction getTransaction();
}
