/*
 * Creates a split group, or updates an existing one with its member list, on a background thread.
 * For a new group, saveGroup builds it with the current user plus every chosen contact as members.
 * For an existing id, it updates the name and picture flag and reconciles members by phone number:
 * new numbers get member rows and dropped numbers are flagged deleted. It then queues the group
 * picture upload when there is one and triggers a split-data sync. The saved flag, set only after
 * all of that succeeds, drives onPostExecute's status text and whether the activity closes.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.sync.SyncUtils;

import java.util.ArrayList;
import java.util.List;

public final class SaveGroupTask extends AsyncTask<Object, Void, Void> {

    private final TextView statusText;
    private final View progressView;
    private BaseActivity activity;
    private boolean isNewGroup;
    private String groupName;
    private List<ContactType> contacts;
    private ConnectionSource connectionSource;
    String splitGroupId;
    boolean hasGroupPicture;
    /**
     * Written on the background thread and read in onPostExecute. It stays false on a null
     * connection or any exception.
     */
    private boolean saved;
    /**
     * The last member stamp handed out in this process, shared by every task through
     * nextMemberStamp so that no two stamps repeat.
     */
    private static long lastMemberStamp;

    @Override
    protected final Void doInBackground(Object... objects) {
        return saveGroup();
    }

    public SaveGroupTask(
        BaseActivity activity,
        ConnectionSource connectionSource,
        TextView statusText, View progressView,
        boolean isNewGroup,
        String groupName,
        List<ContactType> contacts, String splitGroupId, boolean hasGroupPicture
    ) {
        this.activity = activity;
        this.isNewGroup = isNewGroup;
        this.statusText = statusText;
        this.progressView = progressView;
        this.groupName = groupName;
        this.contacts = contacts;
        this.connectionSource = connectionSource;
        this.splitGroupId = splitGroupId;
        this.hasGroupPicture = hasGroupPicture;
    }

    @Override
    protected final void onPreExecute() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onPostExecute(Void unused) {
        // progressView is hidden when statusText is present or when the save failed.
        if (statusText != null) {
            if (progressView != null)
                progressView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(saved ? "Split Group has been saved successfully!" : "Split Group could not be saved.");
        }
        // Runs only when the save worked.
        if (saved) {
            activity.finish();
        } else if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private Void saveGroup() {
        ConnectionSource connectionSource = null;

        // A null connection skips the save and leaves saved false.
        if ((connectionSource = activity.getConnection()) != null) {
            try {

                ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
                SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(connectionSource);
                SplitGroupMemberDao memberDao = DaoFactory.getSplitGroupMemberDao(connectionSource);

                Contact me = contactDao.getFirstMeContact();

                if (!isNewGroup) {
                    // When no group has this id, nothing in the group or its members changes;
                    // only the picture upload and sync below still run.
                    SplitGroup oldGroup = splitGroupDao.queryForId(splitGroupId);
                    if (oldGroup != null) {
                        /* group name or profile pic is changed. */
                        boolean hasChanged = false;
                        // The picture flag is only ever set to true here. A false hasGroupPicture
                        // leaves the stored flag as it was.
                        if (hasGroupPicture) {
                            oldGroup.setGroupProfilePicPresent(true);
                            hasChanged = true;
                        }
                        // Only a name change stamps the modified date and modifier. groupName must
                        // not be null, or the save stops and saved stays false.
                        if (!groupName.equals(oldGroup.getGroupName())) {
                            oldGroup.setGroupName(groupName);
                            oldGroup.setDateModified(System.currentTimeMillis());
                            oldGroup.setModifiedBy(me.getPhoneNumber());
                            hasChanged = true;
                        }
                        if (hasChanged) {
                            splitGroupDao.update(oldGroup);
                        }

                        // Members are matched by phone number in both directions. For example,
                        // stored members me, A and B with chosen contacts B and C give a new row
                        // for C, flag A deleted, leave B untouched, and keep me even though it is
                        // not in contacts.
                        List<SplitGroupMember> groupMembers = memberDao.getBySplitGroupId(oldGroup.getSplitGroupId());

                        List<ContactType> newContacts = new ArrayList<ContactType>();
                        List<SplitGroupMember> deletedContacts = new ArrayList<SplitGroupMember>();

                        // Each ContactType in contacts must be a Contact because it is cast.
                        // Otherwise the ClassCastException is caught, the save stops there, and
                        // saved stays false.
                        for(ContactType contact: contacts) {
                            boolean found = false;
                            for(SplitGroupMember member: groupMembers) {
                                if (member.getPhoneNumber().equals(((Contact) contact).getPhoneNumber())) {
                                    //no change;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                newContacts.add(contact);
                            }
                        }

                        for(SplitGroupMember member: groupMembers) {
                            boolean found = false;
                            for(ContactType contact: contacts) {
                                if (member.getPhoneNumber().equals(((Contact) contact).getPhoneNumber())) {
                                    //no change;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // The current user is never flagged deleted, so contacts need not
                                // include them.
                                if (!member.getPhoneNumber().equals(me.getPhoneNumber())) {
                                    deletedContacts.add(member);
                                }
                            }
                        }

                        if (newContacts.size() > 0) {
                            for (ContactType contact: newContacts) {
                                memberDao.create(createMember(oldGroup, me, (Contact)contact));
                            }
                        }

                        if (deletedContacts.size() > 0) {
                            /* removed members are only flagged as deleted */
                            for (SplitGroupMember contact: deletedContacts) {
                                contact.setDeleted(true);
                                memberDao.update(contact);
                            }
                        }
                    }
                } else {

                    // A new group takes splitGroupId as its key and the current user as creator,
                    // with the created and modified times read from the clock separately.
                    SplitGroup group = new SplitGroup();
                    group.setGroupName(groupName);
                    group.setCreatedBy(me.getPhoneNumber());
                    group.setDateModified(System.currentTimeMillis());
                    group.setDateCreated(System.currentTimeMillis());
                    group.setSplitGroupId(splitGroupId);
                    group.setGroupProfilePicPresent(hasGroupPicture);
                    splitGroupDao.create(group);

                    // The current user is always the first member and is recorded as added by
                    // themselves.
                    SplitGroupMember member = createMember(group, me, me);
                    memberDao.create(member);

                    for (ContactType con : contacts) {
                        memberDao.create(createMember(group, me, (Contact)con));
                    }

                    group.setGroupName(groupName);                    
                    group.setAdhoc(false);
                    splitGroupDao.executeRaw("insert into contact_search (name, split_group_id) values (?, ?)", group.getGroupName(), group.getSplitGroupId());
                }
                
                // The upload request runs for new and existing groups alike whenever
                // hasGroupPicture is set, even when no stored group matched the id.
                if (hasGroupPicture) {
					Utils.submitGroupProfileCloudFileRequest(connectionSource, activity, splitGroupId, false);
					Utils.putBoolean(activity, "PROPERTY_UPLOAD_GROUP_PIC_ATTACHMENTS", true);
				}                

                SyncUtils.TriggerSyncSplitDataOnly(activity);
                // saved is set last, so a failure in the upload request or the sync trigger still
                // reports the save as failed, even though the database writes already happened.
                saved = true;

            } catch (Exception e) {
                Log.e("SaveGroupTask", "", e);
            }
        }

        return null;
    }

    /**
     * Builds an unsaved member row for contact in group, copying phone, name, emails and profile
     * picture, with me as the adder. Callers persist it with memberDao.create.
     */
    private SplitGroupMember createMember(SplitGroup group, Contact me, Contact contact) {
        SplitGroupMember member = new SplitGroupMember();
        member.setPhoneNumber(contact.getPhoneNumber());
        member.setName(contact.getName());
        member.setAddedBy(me.getPhoneNumber());
        member.setSplitGroupId(group.getSplitGroupId());
        // The ID comes from the user's id and a strictly increasing millisecond stamp.
        member.setSplitGroupMemberId(activity.getUser_2().getId() + nextMemberStamp());
        member.setEmails(contact.getEmails());
        member.setDateCreated(System.currentTimeMillis());
        member.setDateModified(System.currentTimeMillis());
        member.setLocalProfilePicture(contact.getProfilePicture());
        return member;
    }

    /**
     * Returns the current time in milliseconds, or one more than the last stamp when the clock has
     * not moved past it. For example, two calls in the same millisecond 1000 give 1000 and then
     * 1001. synchronized keeps concurrent callers from getting the same value.
     */
    private static synchronized long nextMemberStamp() {
        lastMemberStamp = Math.max(System.currentTimeMillis(), lastMemberStamp + 1);
        return lastMemberStamp;
    }
}
