package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SMS banking command of a bank for one kind of request (its type, e.g. a balance enquiry). The
 * message syntax holds the placeholders that SmsBankingTask splits into SmsCommandPatterns; those
 * patterns are worked out on the device and never stored.
 */
@DatabaseTable(tableName = "bank_sms_template")
public class BankSmsTemplate extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = "bank_id")
    private String bankId;

    @DatabaseField
    private String type;

    @DatabaseField(columnName = "sms_command")
    private String smsCommand;

    @DatabaseField(columnName = "message_syntax")
    private String messageSyntax;

    @DatabaseField
    private boolean restricted;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    private transient List<SmsCommandPattern> smsCommandPatterns = new ArrayList<SmsCommandPattern>();

    public BankSmsTemplate() {
    }

    public String getId() {
        return id;
    }

    public String getBankId() {
        return bankId;
    }

    public String getType() {
        return type;
    }

    public String getSmsCommand() {
        return smsCommand;
    }

    public void setSmsCommand(String smsCommand) {
        this.smsCommand = smsCommand;
    }

    public String getMessageSyntax() {
        return messageSyntax;
    }

    public boolean isRestricted() {
        return restricted;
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

    public List<SmsCommandPattern> getSmsCommandPatterns() {
        return smsCommandPatterns;
    }

    public void addToSmsCommandPattern(SmsCommandPattern pattern) {
        if (smsCommandPatterns == null) {
            smsCommandPatterns = new ArrayList<SmsCommandPattern>();
        }
        smsCommandPatterns.add(pattern);
    }
}
