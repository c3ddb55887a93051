package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Bill-payment form of a biller for one payment type, as served by the server.
 * PaymentTemplateDao finds templates by biller_id and payment_type_id.
 */
@DatabaseTable(tableName = "payment_template")
public class PaymentTemplate extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = "biller_id")
    private String billerId;

    @DatabaseField(columnName = "biller_name")
    private String billerName;

    @DatabaseField(columnName = "biller_icon")
    private String billerIcon;

    @DatabaseField(columnName = "payment_type_id")
    private String paymentTypeId;

    @DatabaseField
    private String template;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    public PaymentTemplate() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBillerId() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public String getBillerName() {
        return billerName;
    }

    public void setBillerName(String billerName) {
        this.billerName = billerName;
    }

    public String getBillerIcon() {
        return billerIcon;
    }

    public void setBillerIcon(String billerIcon) {
        this.billerIcon = billerIcon;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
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
