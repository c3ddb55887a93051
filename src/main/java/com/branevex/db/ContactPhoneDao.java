/*
 * Reads ContactPhone link rows, keyed by Integer, that pair a contact_id with a phone_number. Both
 * finders are package-private, and PhoneDao calls getByContactId to resolve a contact's phones.
 */
package com.branevex.db;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ContactPhone;

import java.sql.SQLException;
import java.util.List;

public class ContactPhoneDao extends BraneVexDaoImpl<ContactPhone, Integer> {

    public ContactPhoneDao(ConnectionSource cs) throws SQLException {
        super(cs, ContactPhone.class);
    }

    public ContactPhoneDao(ConnectionSource cs, DatabaseTableConfig<ContactPhone> tableConfig) throws SQLException {
        super(cs, tableConfig);
    }
    
    /**
     * Returns all rows for the contact, or an empty list when it has none. Returns null only when
     * an SQLException was caught and printed.
     */
    List<ContactPhone> getByContactId(int contactId) {
        List<ContactPhone> contactPhones = null;
        QueryBuilder<ContactPhone, Integer> queryBuilder = this.queryBuilder();
        try {
            queryBuilder.where().eq("contact_id", contactId);
            contactPhones = query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contactPhones;
    }
    
    /**
     * Matches phone_number exactly, so the same number written in a different format is not found.
     * Returns null on a caught SQLException.
     */
    List<ContactPhone> getByPhoneNumber(String phoneNumber) {
        List<ContactPhone> contactPhones = null;
        QueryBuilder<ContactPhone, Integer> queryBuilder = this.queryBuilder();
        try {
            queryBuilder.where().eq("phone_number", phoneNumber);
            contactPhones = query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contactPhones;
    }
}
