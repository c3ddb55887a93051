package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One bank account type for which new SMS transactions are linked to a user account without
 * asking. AutoLinkBankDao finds rows by bank_id or bank_name, account_type and the enabled flag.
 */
@DatabaseTable(tableName = "auto_link_bank")
@BackedUp
public class AutoLinkBank extends BaseObject implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "bank_id")
    private String bankId;

    @DatabaseField(columnName = "bank_name")
    private String bankName;

    @DatabaseField(columnName = "account_id")
    private String accountId;

    @DatabaseField(columnName = "account_type")
    private String accountType;

    @DatabaseField(columnName = "is_auto_link_enabled")
    private boolean autoLinkEnabled;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    public AutoLinkBank() {
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public boolean isAutoLinkEnabled() {
        return autoLinkEnabled;
    }

    public void setAutoLinkEnabled(boolean autoLinkEnabled) {
        this.autoLinkEnabled = autoLinkEnabled;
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
}
