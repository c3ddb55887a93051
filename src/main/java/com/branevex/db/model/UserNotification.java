package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Smart notification about one transaction that waits for the user: an account to link, a new
 * bill, a bill to pay. A type of 0 or less is no longer active. The linked bank and transaction are
 * looked up for display only and are not stored.
 */
@DatabaseTable(tableName = "user_notification")
@BackedUp
public class UserNotification extends BaseObject implements Serializable {

    public static final int ACCOUNT_MISSING = 1;
    public static final int NEW_BILL = 2;
    public static final int BILL_PAY = 3;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField
    private int type;

    @DatabaseField(columnName = "txn_id")
    private Integer txnId;

    @DatabaseField(columnName = "txn_date")
    private Date txnDate;

    @DatabaseField(columnName = "user_acted")
    private boolean userActed;

    @DatabaseField(columnName = "user_dismissed")
    private boolean userDismissed;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    private transient Bank linkedBank;

    private transient UserTransaction linkedTxn;

    public UserNotification() {
    }

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getTxnId() {
        return txnId;
    }

    public Date getTxnDate() {
        return txnDate;
    }

    public void setTxnDate(Date txnDate) {
        this.txnDate = txnDate;
    }

    public boolean isUserActed() {
        return userActed;
    }

    public void setUserActed(boolean userActed) {
        this.userActed = userActed;
    }

    public boolean isUserDismissed() {
        return userDismissed;
    }

    public void setUserDismissed(boolean userDismissed) {
        this.userDismissed = userDismissed;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public Bank getLinkedBank() {
        return linkedBank;
    }

    public void setLinkedBank(Bank linkedBank) {
        this.linkedBank = linkedBank;
    }

    public UserTransaction getLinkedTxn() {
        return linkedTxn;
    }

    public void setLinkedTxn(UserTransaction linkedTxn) {
        this.linkedTxn = linkedTxn;
    }

    public void setTxnId(int txnId) {
        this.txnId = txnId;
    }
}
