package com.branevex.db.model;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Phone number from the device contacts. The number is the primary key; contacts link to it
 * through contact_phone, and is_me marks the user's own number.
 */
@DatabaseTable(tableName = "phone")
public class Phone extends BaseObject implements Serializable {

    @DatabaseField(columnName = "phone_number", id = true)
    private String phoneNumber;

    @DatabaseField(columnName = "phone_contact_id")
    private long phoneContactId;

    @DatabaseField(columnName = "is_mobile")
    private boolean mobile;

    @DatabaseField(columnName = "is_me")
    private boolean isMe;

    public Phone() {
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getPhoneContactId() {
        return phoneContactId;
    }

    public void setPhoneContactId(long phoneContactId) {
        this.phoneContactId = phoneContactId;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }

    /**
     * Reads the current row of a ContactsContract.CommonDataKinds.Phone cursor. The number is kept
     * with its spaces and dashes removed. A cursor without these columns throws
     * IllegalArgumentException.
     */
    public Phone(Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
        phoneNumber = number == null ? null : number.replaceAll("[\\s\\-()]", "");
        phoneContactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        mobile = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE))
                == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
    }
}
