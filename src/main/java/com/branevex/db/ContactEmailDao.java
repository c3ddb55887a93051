/*
 * Reads ContactEmail link rows, keyed by Integer, that pair a contact_id with an email. EmailDao
 * calls getByContactId to resolve a contact's emails.
 */
package com.branevex.db;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ContactEmail;

import java.sql.SQLException;
import java.util.List;

public class ContactEmailDao extends BraneVexDaoImpl<ContactEmail, Integer> {

    public ContactEmailDao(ConnectionSource cs) throws SQLException {
        super(cs, ContactEmail.class);
    }

    public ContactEmailDao(ConnectionSource cs, DatabaseTableConfig<ContactEmail> tableConfig) throws SQLException {
        super(cs, tableConfig);
    }

    /**
     * Returns every row whose contact_id equals contactId, or an empty list when there are none.
     * On SQLException it prints the stack trace and returns null, so callers must check for null.
     */
    public List<ContactEmail> getByContactId(int contactId) {
        List<ContactEmail> contactEmails = null;
        QueryBuilder<ContactEmail, Integer> queryBuilder = this.queryBuilder();
        try {
            queryBuilder.where().eq("contact_id", contactId);
            contactEmails = query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contactEmails;
    }
}
