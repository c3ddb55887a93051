package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row per phone number of a contact, linked by contact_id. The phone number is the key of
 * the phone table, so PhoneDao reads each linked Phone with queryForId.
 */
@DatabaseTable(tableName = "contact_phone")
public class ContactPhone extends BaseObject implements Serializable {

    @DatabaseField(columnName = "contact_id")
    private int contactId;

    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;

    public ContactPhone() {
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
