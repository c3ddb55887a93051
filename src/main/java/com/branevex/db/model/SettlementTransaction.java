/*
 * Maps one row of the settlement_transaction table through ORMLite, and the JSON form through
 * Gson. The row records an amount owed from a debtor to a creditor, linked to a settlement data id
 * and a split group id. It crosses Android component boundaries as a Parcel: writeToParcel writes
 * nine fields in a fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR is the hook the platform uses to rebuild instances. equals and hashCode use only the id,
 * settlement data id, creditor, debtor and amount, so the split group id, synced flag and
 * timestamps never affect identity.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "settlement_transaction")
public class SettlementTransaction extends BaseObject implements Parcelable, Serializable {

    /**
     * Primary key of the table (id = true); the JSON key is "id", not the column name.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "settlement_transaction_id", id = true)
    private String settlementTransactionId;

    @DatabaseField(columnName = "settlement_data_id")
    private String settlementDataId;

    @DatabaseField(columnName = "split_group_id")
    private String splitGroupId;

    @DatabaseField(columnName = "creditor")
    private String creditor;

    @DatabaseField(columnName = "debtor")
    private String debtor;

    @DatabaseField(columnName = "amount")
    private double amount;

    /**
     * No column name is given, so ORMLite names the column after the field, "synced".
     */
    @DatabaseField
    private boolean synced;

    /**
     * JSON reads and writes this as "clientDateCreated", while the table column is date_created;
     * the same split applies to dateModified below.
     */
    @SerializedName("clientDateCreated")
    @DatabaseField(columnName = "date_created")
    private long dateCreated;

    @SerializedName("clientDateModified")
    @DatabaseField(columnName = "date_modified")
    private long dateModified;

    /**
     * ORMLite needs a no-argument constructor to build objects from query rows.
     */
    public SettlementTransaction() {}

    public String getSettlementTransactionId() {
        return settlementTransactionId;
    }

    public void setSettlementTransactionId(String settlementTransactionId) {
        this.settlementTransactionId = settlementTransactionId;
    }

    public String getSettlementDataId() {
        return settlementDataId;
    }

    public void setSettlementDataId(String settlementDataId) {
        this.settlementDataId = settlementDataId;
    }

    public String getCreditor() {
        return creditor;
    }

    public void setCreditor(String creditor) {
        this.creditor = creditor;
    }

    public String getDebtor() {
        return debtor;
    }

    public void setDebtor(String debtor) {
        this.debtor = debtor;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getSplitGroupId() {
        return splitGroupId;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    @Override
    public String toString() {
        return "SettlementTransaction{" +
                "settlementTransactionId='" + settlementTransactionId + '\'' +
                ", settlementDataId='" + settlementDataId + '\'' +
                ", splitGroupId='" + splitGroupId + '\'' +
                ", creditor='" + creditor + '\'' +
                ", debtor='" + debtor + '\'' +
                ", amount=" + amount +
                ", synced=" + synced +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                '}';
    }

    /**
     * Returns 0 because none of the parcelled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: the Parcel constructor must read the same types in
     * the same sequence, or every later field shifts. The boolean goes out as an int, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.settlementTransactionId);
        dest.writeString(this.settlementDataId);
        dest.writeString(this.splitGroupId);
        dest.writeString(this.creditor);
        dest.writeString(this.debtor);
        dest.writeDouble(this.amount);
        dest.writeInt(this.synced ? 1 : 0);
        dest.writeLong(this.dateCreated);
        dest.writeLong(this.dateModified);
    }

    /**
     * Android looks this field up by its exact name, CREATOR, when it unparcels, so it must stay
     * public, static and final.
     */
    public static final Parcelable.Creator<SettlementTransaction> CREATOR = new Parcelable.Creator<SettlementTransaction>() {
        public final SettlementTransaction createFromParcel(Parcel in) {
            return new SettlementTransaction(in);
        }

        public final SettlementTransaction[] newArray(int size) {
            return new SettlementTransaction[size];
        }
    };

    /**
     * Reads in exactly the writeToParcel order; any nonzero int becomes synced = true. Reading
     * amount before debtor, for example, would take bytes of a string as a double.
     */
    SettlementTransaction(Parcel in) {
        this.settlementTransactionId = in.readString();
        this.settlementDataId = in.readString();
        this.splitGroupId = in.readString();
        this.creditor = in.readString();
        this.debtor = in.readString();
        this.amount = in.readDouble();
        this.synced = in.readInt() != 0;
        this.dateCreated = in.readLong();
        this.dateModified = in.readLong();
    }

    /**
     * Compares the fields one at a time and stops at the first mismatch. Two null values count as
     * equal, and a null against a non-null value does not. The amount is compared with !=, so 0.0
     * and -0.0 count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean areSame = true;
        if (this == obj) {
            areSame = true;
        } else if (!(obj instanceof SettlementTransaction)) {
            areSame = false;
        } else {
            SettlementTransaction newObj = (SettlementTransaction) obj;
            if (settlementTransactionId != null ? !settlementTransactionId.equals(newObj.getSettlementTransactionId()) : newObj.getSettlementTransactionId() != null) {
                areSame = false;
            } else if (settlementDataId != null ? !settlementDataId.equals(newObj.getSettlementDataId()) : newObj.getSettlementDataId() != null) {
                areSame = false;
            } else if (creditor != null ? !creditor.equals(newObj.getCreditor()) : newObj.getCreditor() != null) {
                areSame = false;
            } else if (debtor != null ? !debtor.equals(newObj.getDebtor()) : newObj.getDebtor() != null) {
                areSame = false;
            } else if (amount != newObj.getAmount()) {
                areSame = false;
            }
        }
        return areSame;
    }

    /**
     * Combines the same fields that equals compares, so equal objects get equal hashes. A null
     * field is skipped instead of adding a step, so the multiplier by 31 only advances for fields
     * that are present.
     */
    @Override
    public int hashCode() {
        // standard implementation for hash code
        int hashcode = 0;

        if (settlementTransactionId != null)
            hashcode += settlementTransactionId.hashCode();
        if (settlementDataId != null)
            hashcode = 31 * hashcode + settlementDataId.hashCode();
        if (creditor != null)
            hashcode = 31 * hashcode + creditor.hashCode();
        if (debtor != null)
            hashcode = 31 * hashcode + debtor.hashCode();
        // The cast truncates toward zero, so an amount of 12.75 adds 12. Amounts that differ only
        // in the fraction, such as 12.10 and 12.90, share a hash, but equals still tells them
        // apart.
        hashcode = 31 * hashcode + (int) amount;
        return hashcode;
    }

}
