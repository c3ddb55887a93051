/*
 * Looks up and updates Contact rows keyed by String, centred on the contact flagged by is_me and
 * on lookups by phone_number. The two finders catch SQLException, log it and return null, while
 * updateMe passes errors to its caller. updateMe moves the is_me flag by clearing it on every
 * flagged row first, then setting it on the rows that match one number.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Contact;

import java.sql.SQLException;
import java.util.List;

public class ContactDao extends BraneVexDaoImpl<Contact, String> {
    public static final String TAG = "ContactDao";
    
    public ContactDao(ConnectionSource cs) throws SQLException {
        super(cs, Contact.class);
    }

    public ContactDao(ConnectionSource cs, DatabaseTableConfig<Contact> tableConfig) throws SQLException {
        super(cs, tableConfig);
    }
    
    /**
     * Returns the first row with is_me true, in whatever order the query yields. Returns null when
     * there is no such row or the query throws.
     */
    public Contact getFirstMeContact() {
        Contact contact = null;
        QueryBuilder<Contact, String> queryBuilder = this.queryBuilder();
        try {
            queryBuilder.where().eq("is_me", true);
            List<Contact> contacts = query(queryBuilder.prepare());
            if (contacts != null && contacts.size() > 0) {
                contact = contacts.get(0);
            }
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByDeviceContactId", e);
        }
        return contact;
    }
    
    /**
     * Returns the first contact whose phone_number equals phoneNo exactly, or null when none
     * matches or an SQLException is caught.
     */
    public Contact getByPhoneNumber(String phoneNo) {
        Contact contact = null;
        QueryBuilder<Contact, String> queryBuilder = this.queryBuilder();
        try {
            queryBuilder.where().eq("phone_number", phoneNo);
            List<Contact> contacts = query(queryBuilder.prepare());
            if (contacts != null && contacts.size() > 0) {
                contact = contacts.get(0);
            }
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByDeviceContactId", e);
        }
        return contact;
    }

    /**
     * Runs as two separate updates. The first clears is_me on every currently flagged contact; the
     * second sets it on rows with the given number. Both mark the touched rows synced=false. If
     * the number matches no row, no contact is left flagged; if it matches several, each one is
     * flagged.
     */
    public void updateMe(String phoneNumber) throws SQLException { 

        UpdateBuilder<Contact, String> removeMeFlagBuilder = updateBuilder();
        removeMeFlagBuilder.updateColumnValue("is_me", false);
        removeMeFlagBuilder.updateColumnValue("synced", false);
        removeMeFlagBuilder.where().eq("is_me", true);
        removeMeFlagBuilder.update();
                
        
        UpdateBuilder<Contact, String> setMeFlagBuilder = updateBuilder();
        setMeFlagBuilder.updateColumnValue("is_me", true);
        setMeFlagBuilder.updateColumnValue("synced", false);
        setMeFlagBuilder.where().eq("phone_number", phoneNumber);

        setMeFlagBuilder.update();
        
    }

}
