package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Bank known to the server, with the numbers its SMS banking answers on. The SMS templates of a
 * bank are not stored with it: DataCache attaches them after loading, keyed by template type. The
 * header and popular flags are only for the bank pickers and are never stored.
 */
@DatabaseTable(tableName = "bank")
public class Bank extends BaseObject implements Serializable, Cloneable {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "alias")
    private String aliases;

    @DatabaseField
    private String type;

    @DatabaseField
    private String logo;

    @DatabaseField(columnName = "bank_code")
    private String bankCode;

    @DatabaseField(columnName = "primary_sms_contact")
    private String primarySmsContact;

    @DatabaseField(columnName = "primary_sms_contact_short")
    private String primarySmsContactShort;

    @DatabaseField(columnName = "cc_primary_sms_contact")
    private String ccPrimarySmsContact;

    @DatabaseField(columnName = "cc_primary_sms_contact_short")
    private String ccPrimarySmsContactShort;

    @DatabaseField(columnName = "balance_enquiry_number")
    private String balanceEnquiryNumber;

    @DatabaseField(columnName = "cc_bal_enquiry_number")
    private String ccBalEnquiryNumber;

    @DatabaseField(columnDefinition = "boolean not null default 0")
    private boolean deprecated;

    @DatabaseField(columnName = "min_version_number", columnDefinition = "int not null default 40")
    private int minVersionNumber;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    private transient boolean isHeader;

    private transient boolean isPopular;

    private transient Map<String, BankSmsTemplate> smsTemplates = new HashMap<String, BankSmsTemplate>();

    public Bank() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAliases() {
        return aliases;
    }

    public String getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getPrimarySmsContact() {
        return primarySmsContact;
    }

    public String getPrimarySmsContactShort() {
        return primarySmsContactShort;
    }

    public String getCcPrimarySmsContact() {
        return ccPrimarySmsContact;
    }

    public String getCcPrimarySmsContactShort() {
        return ccPrimarySmsContactShort;
    }

    public String getBalanceEnquiryNumber() {
        return balanceEnquiryNumber;
    }

    public String getCcBalEnquiryNumber() {
        return ccBalEnquiryNumber;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public int getMinVersionNumber() {
        return minVersionNumber;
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

    public Bank(String name) {
        this.name = name;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public boolean isPopular() {
        return isPopular;
    }

    public void setIsPopular(boolean isPopular) {
        this.isPopular = isPopular;
    }

    /**
     * A later template of the same type replaces an earlier one.
     */
    public void addSmsTemplate(BankSmsTemplate template) {
        if (smsTemplates == null) {
            smsTemplates = new HashMap<String, BankSmsTemplate>();
        }
        smsTemplates.put(template.getType(), template);
    }

    /**
     * Gives null when the bank has no template of that type.
     */
    public BankSmsTemplate getSmsTemplate(String type) {
        return smsTemplates != null ? smsTemplates.get(type) : null;
    }

    /**
     * Shallow copy: the copy shares the template map with this bank.
     */
    @Override
    public Bank clone() {
        try {
            return (Bank) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
