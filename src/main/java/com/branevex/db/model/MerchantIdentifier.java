package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Text that identifies a merchant in SMS (a vendor string). The server sends the merchant along
 * with it; only its merchant_id is stored here, the merchant itself goes to the merchant table.
 */
@DatabaseTable(tableName = "merchant_identifier")
public class MerchantIdentifier extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String identifier;

    @DatabaseField(columnName = "merchant_id")
    private String merchantId;

    private Merchant merchant;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    public MerchantIdentifier() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public Merchant getMerchant() {
        return merchant;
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

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
