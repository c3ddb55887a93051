/*
 * Resolves a contact's Phone rows, keyed by the phone number String, through the ContactPhone link
 * table, and finds the phone flagged as the user's own. Link rows come from a ContactPhoneDao
 * obtained via DaoFactory using this DAO's connection source. Failures are logged and turned into
 * null results.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ContactPhone;
import com.branevex.db.model.Phone;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhoneDao extends BraneVexDaoImpl<Phone, String> {

    public static final String TAG = "PhoneDao";
    
    public PhoneDao(ConnectionSource cs) throws SQLException {
        super(cs, Phone.class);
    }

    public PhoneDao(ConnectionSource cs, DatabaseTableConfig<Phone> tableConfig) throws SQLException {
        super(cs, tableConfig);
    }
    
    /**
     * Calls queryForId once per link row. With mobileNumbersOnly it keeps only phones whose
     * isMobile is true; otherwise it keeps every phone. Returns null when the link lookup fails. A
     * caught SQLException inside the loop returns the list built so far.
     */
    public List<Phone> getPhonesByContactId(int contactId, boolean mobileNumbersOnly) {
        
        List<Phone> phones = null;
        try {
            ContactPhoneDao contactPhoneDao = DaoFactory.getContactPhoneDao(getConnectionSource());
            List<ContactPhone> contactPhones = contactPhoneDao.getByContactId(contactId);
            if (contactPhones != null) {
                phones = new ArrayList<Phone>();
                for (ContactPhone contactPhone: contactPhones) {
                    final Phone phone = queryForId(contactPhone.getPhoneNumber());
                    if (mobileNumbersOnly && phone.isMobile()) {
                        Log.d(TAG, "Adding mobile number:" + phone.getPhoneNumber());
                        phones.add(phone);
                    } else if (!mobileNumbersOnly){
                        phones.add(phone);
                    }
                    
                } // for
            }
        } catch (SQLException e) {
            Log.e(TAG, "Exception during getPhonesByContactId", e);
        }
        return phones;
    }
    
    public Phone getMePhoneNumber() {
        Phone me = null;
        final QueryBuilder<Phone, String> qb =  this.queryBuilder();
        try {
            // Returns the first row flagged is_me, in query order, or null when there is none or
            // the query throws.
            qb.where().eq("is_me", 1);
            final List<Phone> phones = query(qb.prepare());
            if (phones !=null && phones.size() > 0) {
                me = phones.get(0);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Exception during getMePhoneNumber", e);
        }
        return me;
    }
}
