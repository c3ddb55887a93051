/*
 * Resolves a contact's Email rows, keyed by the email String, through the ContactEmail link table.
 * The link DAO is fetched from DaoFactory using this DAO's connection source.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ContactEmail;
import com.branevex.db.model.Email;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EmailDao extends BraneVexDaoImpl<Email, String> {

    public static final String TAG = "EmailDao";

    public EmailDao(ConnectionSource cs) throws SQLException {
        super(cs, Email.class);
    }

    public EmailDao(ConnectionSource cs, DatabaseTableConfig<Email> tableConfig) throws SQLException {
        super(cs, tableConfig);
    }
    
    /**
     * Calls queryForId once per link row and keeps link order; an entry is null where no Email row
     * has that id. Returns null when the link lookup fails or DaoFactory throws. An SQLException
     * inside the loop returns the list built so far.
     */
    public List<Email> getEmailsByContactId(int contactId) {
        
        List<Email> emails = null;
        try {
            ContactEmailDao contactEmailDao = DaoFactory.getContactEmailDao(getConnectionSource());
            List<ContactEmail> contactEmails = contactEmailDao.getByContactId(contactId);
            if (contactEmails != null) {
                emails = new ArrayList<Email>();
                for (ContactEmail contactEmail: contactEmails) {
                    Email email = queryForId(contactEmail.getEmail());
                    emails.add(email);
                } // for
            }
        } catch (SQLException e) {
            Log.e(TAG, "Exception during getPhonesByContactId", e);
        }
        return emails;
    }
}
