package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Email address from the device contacts. The address is the primary key; contacts link to it
 * through contact_email.
 */
@DatabaseTable(tableName = "email")
public class Email extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String email;

    @DatabaseField(columnName = "is_me")
    private boolean isMe;

    public Email() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }
}
