/*
 * Keeps the user's phone number, name and verification state in step across the local database and
 * the server. onHandleIntent reads ACTION_KEY and runs one of four flows. Each flow first writes
 * local state, meaning the "me" contact and the User row, and then, only when online, calls
 * UserClient and broadcasts success or failure. The helpers share the lazily created contactDao
 * and userDao fields and return the User they updated. Offline, the local changes stay but no
 * server call or result broadcast happens; ACTION_VERIFY_USER never contacts the server.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.client.UserClient;
import com.branevex.config.AppConfig;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.User;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;

public class PhoneVerificationService extends BaseIntentService {
    public static final String TAG = "PVerificationService";

    /**
     * Callers put one of the ACTION_ values below under ACTION_KEY and pass their data under the
     * other *_KEY extras.
     */
    public static final String ACTION_KEY = "ACTION_KEY";

    public static final String PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY";
    public static final String NAME_KEY = "NAME_KEY";
    public static final String VERIFICATION_CODE_KEY = "VERIFICATION_CODE_KEY";
    public static final String AUTO_VERIFY_KEY = "AUTO_VERIFY_KEY";

    public static final String ACTION_SET_NAME_PHONE = "ACTION_SET_NAME_PHONE";
    public static final String ACTION_VERIFY_CODE = "ACTION_VERIFY_CODE";
    public static final String ACTION_SET_AND_VERIFY_CODE = "ACTION_SET_AND_VERIFY_CODE";
    public static final String ACTION_VERIFY_USER = "ACTION_VERIFY_USER";

    /**
     * Created on first use by whichever helper needs it and then reused for the rest of the
     * service's life.
     */
    ContactDao contactDao;
    UserDao userDao;

    public PhoneVerificationService() {
        super(PhoneVerificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getStringExtra(ACTION_KEY);

            User user = getUser();
            String oldPhoneNumber = user.getPhoneNumber();
            if (oldPhoneNumber != null) {
                oldPhoneNumber = ContactUtils.normalizePhoneNumber(user.getPhoneNumber());
            }

            // A missing number becomes "", which fails the 13-character check in both set-name
            // flows, so they stop without writing anything.
            String newPhoneNumber = intent.getStringExtra(PHONE_NUMBER_KEY);
            if (newPhoneNumber != null) {
                newPhoneNumber = ContactUtils.normalizePhoneNumber(newPhoneNumber);
            } else {
                newPhoneNumber = "";
            }
            String name = intent.getStringExtra(NAME_KEY);

            String verificationCode = intent.getStringExtra(VERIFICATION_CODE_KEY);
            // Forwarded to the server only by ACTION_SET_NAME_PHONE; ACTION_SET_AND_VERIFY_CODE
            // always sends true.
            boolean autoVerify = intent.getBooleanExtra(AUTO_VERIFY_KEY, Boolean.FALSE);

            if (StringUtils.isNotEmpty(action) && action.equals(ACTION_SET_NAME_PHONE)) {
                // Returns before any write when the name is empty or the normalized number has
                // fewer than 13 characters.
                if (StringUtils.isEmpty(name) || (newPhoneNumber.length() < 13)) {
                    return;
                }
                // The contact is updated before the User row, and the user is then marked
                // unverified because the number changed; the server call comes last, so the local
                // state holds even when offline.
                updateMeContactWithNewNamePhone(name, newPhoneNumber);
                // Update user with new name phone.
                user = updateUserWithNewNameAndPhone(user, name, newPhoneNumber);
                // Mark the user as not yet verified.
                user = updateUserAsVerified(user, false);
                // Offline, nothing is sent and neither broadcast is made.
                if (Utils.isOnline(this)) { // sync with server
                    UserClient userClient = new UserClient(this, user);
                    boolean response = userClient.updatePhoneNumber(newPhoneNumber, autoVerify);
                    if (response) {
                        sendBroadcast(new Intent("ACTION_USER_MOBILE_SYNCED"));
                    } else {
                        sendBroadcast(new Intent("ACTION_USER_MOBILE_SYNC_FAILED"));
                    }
                }
            } else if (StringUtils.isNotEmpty(action) && action.equals(ACTION_VERIFY_CODE)) {
                // The code is stored locally as pending even when offline; only the server's
                // acceptance marks the contact and the user verified.
                if (StringUtils.isNotEmpty(verificationCode)) {
                    // Store the verification code in the user.
                    user = saveVerificationCodeInUser(user, verificationCode);
                    if (Utils.isOnline(this)) {
                        UserClient userClient = new UserClient(this, user);
                        boolean response = userClient.verifyPhoneCode(verificationCode);
                        if (response) {
                            // Update current phone number with verified.
                            updateMeContactAsVerified();
                            // Update user as verified.
                            user = updateUserAsVerified(user, true);
                            sendBroadcast(new Intent("ACTION_USER_MOBILE_VERIFIED"));
                            // Split data is synced right after verification only when the cache is
                            // disabled.
                            if (!AppConfig.cacheEnabled) {
                                SyncUtils.TriggerSyncSplitDataOnly(this);
                            }
                        } else {
                            sendBroadcast(new Intent("ACTION_USER_MOBILE_VERIFICATION_FAILED"));
                        }
                    }
                }

            } else if (StringUtils.isNotEmpty(action) && action.equals(ACTION_SET_AND_VERIFY_CODE)) {
                // Uses the same validation as ACTION_SET_NAME_PHONE, and likewise returns before
                // any write.
                if (StringUtils.isEmpty(name) || (newPhoneNumber.length() < 13)) {
                    return;
                }
                updateMeContactWithNewNamePhone(name, newPhoneNumber);
                // Update user with new name phone.
                user = updateUserWithNewNameAndPhone(user, name, newPhoneNumber);
                // Store the verification code in the user.
                if (StringUtils.isNotEmpty(verificationCode)) {
                    // An empty code is simply not stored; the flow still goes on to the server
                    // call.
                    user = saveVerificationCodeInUser(user, verificationCode);
                }
                // verify.
                if (Utils.isOnline(this)) {
                    UserClient userClient = new UserClient(this, user);
                    // Sends autoVerify as true and treats the server's success as verification, so
                    // here the user is never marked unverified locally first.
                    boolean response = userClient.updatePhoneNumber(newPhoneNumber, true);
                    if (response) {
                        updateMeContactAsVerified();
                        user = updateUserAsVerified(user, true);
                        sendBroadcast(new Intent("ACTION_USER_MOBILE_VERIFIED"));
                        if (!AppConfig.cacheEnabled) {
                            SyncUtils.TriggerSyncSplitDataOnly(this);
                        }
                    } else {
                        sendBroadcast(new Intent("ACTION_USER_MOBILE_VERIFICATION_FAILED"));
                    }
                }
            }
            else if(StringUtils.isNotEmpty(action) && action.equals(ACTION_VERIFY_USER)){
                // Marks the contact and the user verified without any server call, then triggers a
                // referral-data sync.
                updateMeContactAsVerified();
                user = updateUserAsVerified(user, true);
                sendBroadcast(new Intent("ACTION_USER_MOBILE_VERIFIED"));
                SyncUtils.triggerSyncReferralDataOnly(this);
            }
        } catch (Exception e) {
            // Errors are logged.
            Log.e(TAG, "", e);
        } finally {
            onHandledIntent(intent);
        }
    }

    /**
     * Makes the contact with newPhoneNumber the "me" contact. An existing "me" contact with a
     * different number loses its me and verified flags, and the four split tables have the old
     * number replaced with the new one. Contacts are keyed by phone number, so an existing row is
     * renamed and flagged; otherwise a new row is created. The contact_search table gets the same
     * name through raw SQL; failures there are only printed, and other SQL errors end the method
     * with a log entry.
     */
    private void updateMeContactWithNewNamePhone(String name, String newPhoneNumber) {

        try {
            if (contactDao == null) {
                contactDao = DaoFactory.getContactDao(getConnection());
            }

            Contact myContact = contactDao.getFirstMeContact();
            Contact newContact = contactDao.queryForId(newPhoneNumber);

            // myContact.getPhoneNumber() still returns the old number after this update, since
            // only flags changed, so the split tables below are rewritten from old to new.
            if ((myContact != null) && !myContact.getPhoneNumber().equals(newPhoneNumber)) {
                myContact.setIsMe(false);
                myContact.setVerified(false);
                contactDao.update(myContact);

                SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(getConnection());
                SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(getConnection());
                SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
                SplitTransactionDataDao splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());

                splitGroupDao.updateNewPhoneNumber(myContact.getPhoneNumber(), newPhoneNumber);
                splitGroupMemberDao.updateNewPhoneNumber(myContact.getPhoneNumber(), newPhoneNumber);
                splitTransactionDataDao.updateNewPhoneNumber(myContact.getPhoneNumber(), newPhoneNumber);
                splitTransactionDao.updateNewPhoneNumber(myContact.getPhoneNumber(), newPhoneNumber);
            }

            // If the existing "me" contact already has this number, it is found here by id and
            // only renamed; its verified flag is left as it was.
            if(newContact == null) {
                newContact = new Contact();
                newContact.setIsMe(true);
                newContact.setPhoneNumber(newPhoneNumber);
                newContact.setName(name);
                newContact.setDateCreated(System.currentTimeMillis());
                newContact.setDateModified(System.currentTimeMillis());

                contactDao.create(newContact);
                // The contact_search row is written separately; a failure there is printed and
                // does not stop the method.
                try {
                    contactDao.executeRaw("insert into contact_search (name, phone_number) values (?, ?)", name,
                            newPhoneNumber);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                newContact.setName(name);
                newContact.setIsMe(true);
                newContact.setDateModified(System.currentTimeMillis());
                contactDao.update(newContact);
                try {
                    contactDao.executeRaw("update contact_search set name=? where phone_number=?", name,
                            newPhoneNumber);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Splits the name at the first space: "first middle last" has a space at index 5, giving first
     * name "first" and last name "middle last". A name with no space, or whose first space is at
     * index 0, goes wholly into the first name with an empty last name. Any exception is logged,
     * and the changed in-memory user is still returned.
     */
    private User updateUserWithNewNameAndPhone(User user, String name, String newPhoneNumber) {
        try {
            int firstOccurance = name.indexOf(" ");
            if (firstOccurance > 0) {
                String firstName = name.substring(0, firstOccurance);
                String lastName = name.substring(firstOccurance + 1);
                user.setFirstName(firstName);
                user.setLastName(lastName);
            } else {
                user.setFirstName(name);
                user.setLastName("");
            }
            user.setPhoneNumber(newPhoneNumber);
            if (userDao == null) {
                userDao = DaoFactory.getUserDao(getConnection());
            }
            userDao.update(user);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return user;
    }

    /**
     * Sets the verified flag on the first "me" contact if one exists; with none, nothing changes.
     */
    private void updateMeContactAsVerified() {
        try {
            if (contactDao == null) {
                contactDao = DaoFactory.getContactDao(getConnection());
            }
            Contact myContact = contactDao.getFirstMeContact();
            if (myContact != null) {
                myContact.setVerified(true);
                contactDao.update(myContact);
            }

        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Keeps the two flags opposite: verified true clears the pending flag, and false sets it.
     */
    private User updateUserAsVerified(User user, boolean verified) {
        try {
            if (userDao == null) {
                userDao = DaoFactory.getUserDao(getConnection());
            }
            user.setVerificationPending(!verified);
            user.setMobileVerified(verified);
            userDao.update(user);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
        return user;
    }

    /**
     * Stores the code with the current time and marks verification pending before the server is
     * asked.
     */
    private User saveVerificationCodeInUser(User user, String verificationCode) {
        try {
            if (userDao == null) {
                userDao = DaoFactory.getUserDao(getConnection());
            }
            user.setVerificationCode(verificationCode);
            user.setVerificationPending(true);
            user.setVerificationCodeTime(System.currentTimeMillis());
            userDao.update(user);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
        return user;
    }
}
