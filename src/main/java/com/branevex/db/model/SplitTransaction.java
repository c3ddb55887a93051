/*
 * Maps one row of the split_transaction table through ORMLite and passes the same record between
 * Android components as a Parcelable. Each row links a split group member, by id and phone number,
 * to a share amount, a payer and a paidOn time, and points to a SplitTransactionData row through
 * splitTransactionDataId. The fourteen annotated fields go out through writeToParcel and come back
 * through the package-private Parcel constructor, which must read them in the same order. The
 * transactionDate and the four object references are neither stored by ORMLite nor parcelled.
 * Equality and hashing rest on three ids only.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "split_transaction")
@BackedUp
public class SplitTransaction extends BaseObject implements Parcelable, Serializable
{

    /**
     * Primary key (id = true), so ORMLite updates and deletes rows by this value; Gson reads and
     * writes it under the JSON key id.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "split_transaction_id",  id = true)
    private String splitTransactionId;

    /**
     * Refers by id to a SplitTransactionData row; the in-memory splitTransactionData field is
     * separate, and no setter here keeps the two in step.
     */
    @DatabaseField(columnName = "split_transaction_data_id")
    private String splitTransactionDataId;

    @DatabaseField(columnName = "split_group_member_phone_number")
    private String splitGroupMemberPhoneNumber;

    @DatabaseField(columnName = "split_group_member_id")
    private String splitGroupMemberId;

    @DatabaseField(columnName = "split_group_id")
    private String splitGroupId;

    /**
     * Takes no part in equals or hashCode, so two shares that differ only in amount compare equal.
     */
    @DatabaseField(columnName = "split_amount")
    private double splitAmount;

    @DatabaseField(columnName = "paid_on")
    private long paidOn;

    @DatabaseField(columnName = "paid_by_group_member_id")
    private String paidByGroupMemberId;

    @DatabaseField(columnName = "paid_by_group_member_phone_number")
    private String paidByGroupMemberPhoneNumber;

    /**
     * No columnName is given, so ORMLite names the column after the field itself; synced below
     * works the same way.
     */
    @DatabaseField
    private boolean deleted;

    @DatabaseField
    private boolean synced;

    /**
     * Gson uses the JSON key clientDateCreated while the table column is date_created;
     * dateModified follows the same pattern with clientDateModified and date_modified.
     */
    @SerializedName("clientDateCreated")
    @DatabaseField(columnName = "date_created")
    private long dateCreated;

    @SerializedName("clientDateModified")
    @DatabaseField(columnName = "date_modified")
    private long dateModified;

    /**
     * Starts false on objects from the no-argument constructor; the Parcel constructor replaces it
     * with the parcelled value.
     */
    @DatabaseField(columnName = "dont_sync")
    private boolean dontSync = false;

    private long transactionDate;

    private UserAccount userAccount;

    private SplitTransactionData splitTransactionData;

    private Contact meContact;

    private UserTransaction userTransaction;

    /**
     * ORMLite needs this no-argument constructor to build an empty object before it sets the
     * annotated fields.
     */
    public SplitTransaction(){

    }

    public String getSplitTransactionId() {
        return splitTransactionId;
    }

    public void setSplitTransactionId(String splitTransactionId) {
        this.splitTransactionId = splitTransactionId;
    }

    public String getSplitTransactionDataId() {
        return splitTransactionDataId;
    }

    public void setSplitTransactionDataId(String splitTransactionDataId) {
        this.splitTransactionDataId = splitTransactionDataId;
    }

    public String getSplitGroupMemberId() {
        return splitGroupMemberId;
    }

    public void setSplitGroupMemberId(String splitGroupMemberId) {
        this.splitGroupMemberId = splitGroupMemberId;
    }

    public double getSplitAmount() {
        return splitAmount;
    }

    public void setSplitAmount(double splitAmount) {
        this.splitAmount = splitAmount;
    }

    public long getPaidOn() {
        return paidOn;
    }

    public void setPaidOn(long paidOn) {
        this.paidOn = paidOn;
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

    public String getSplitGroupMemberPhoneNumber() {
        return splitGroupMemberPhoneNumber;
    }

    public void setSplitGroupMemberPhoneNumber(String splitGroupMemberPhoneNumber) {
        this.splitGroupMemberPhoneNumber = splitGroupMemberPhoneNumber;
    }

    public String getPaidByGroupMemberId() {
        return paidByGroupMemberId;
    }

    public void setPaidByGroupMemberId(String paidByGroupMemberId) {
        this.paidByGroupMemberId = paidByGroupMemberId;
    }

    public String getPaidByGroupMemberPhoneNumber() {
        return paidByGroupMemberPhoneNumber;
    }

    public void setPaidByGroupMemberPhoneNumber(String paidByGroupMemberPhoneNumber) {
        this.paidByGroupMemberPhoneNumber = paidByGroupMemberPhoneNumber;
    }


    /**
     * Not stored or parcelled, so a caller that needs it must set it again after reading from the
     * database or a Parcel.
     */
    public long getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(long transactionDate) {
        this.transactionDate = transactionDate;
    }


    public UserAccount getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public SplitTransactionData getSplitTransactionData() {
        return splitTransactionData;
    }

    public void setSplitTransactionData(SplitTransactionData splitTransactionData) {
        this.splitTransactionData = splitTransactionData;
    }

    public Contact getMeContact() {
        return meContact;
    }

    public void setMeContact(Contact meContact) {
        this.meContact = meContact;
    }

    /**
     * Get the value of deleted
     *
     * @return the value of deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Set the value of deleted
     *
     * @param deleted new value of deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Get the value of dontSync
     *
     * @return the value of dontSync
     */
    public boolean isDontSync() {
        return dontSync;
    }

    /**
     * Set the value of dontSync
     *
     * @param dontSync new value of dontSync
     */
    public void setDontSync(boolean dontSync) {
        this.dontSync = dontSync;
    }

    /**
     * Prints every field, including the in-memory references, by calling their toString; a null
     * reference prints as the text null.
     */
    @Override
    public String toString() {
        return "SplitTransaction{" +
                "splitTransactionId='" + splitTransactionId + '\'' +
                ", splitTransactionDataId='" + splitTransactionDataId + '\'' +
                ", splitGroupMemberPhoneNumber='" + splitGroupMemberPhoneNumber + '\'' +
                ", splitGroupMemberId='" + splitGroupMemberId + '\'' +
                ", splitGroupId='" + splitGroupId + '\'' +
                ", splitAmount=" + splitAmount +
                ", paidOn=" + paidOn +
                ", paidByGroupMemberId='" + paidByGroupMemberId + '\'' +
                ", paidByGroupMemberPhoneNumber='" + paidByGroupMemberPhoneNumber + '\'' +
                ", deleted=" + deleted +
                ", synced=" + synced +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", dontSync=" + dontSync +
                ", transactionDate=" + transactionDate +
                ", userAccount=" + userAccount +
                ", splitTransactionData=" + splitTransactionData +
                ", meContact=" + meContact +
                ", userTransaction=" + userTransaction +
                '}';
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is a contract with the Parcel constructor: splitGroupMemberId goes before
     * splitGroupMemberPhoneNumber, unlike the field order, and any field added here must be read
     * at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(splitTransactionId);
        dest.writeString(splitTransactionDataId);
        dest.writeString(splitGroupMemberId);
        dest.writeString(splitGroupMemberPhoneNumber);
        dest.writeString(splitGroupId);
        dest.writeDouble(splitAmount);
        dest.writeLong(paidOn);
        dest.writeString(paidByGroupMemberId);
        dest.writeString(paidByGroupMemberPhoneNumber);
        // Booleans go out as ints, 1 for true and 0 for false, and the reader treats any nonzero
        // int as true.
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(synced ? 1 : 0);
        dest.writeLong(dateCreated);
        dest.writeLong(dateModified);
        dest.writeInt(dontSync ? 1 : 0);
    }

    /**
     * Android looks up this static field by name to rebuild objects; createFromParcel hands the
     * Parcel to the package-private constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<SplitTransaction> CREATOR = new Creator<SplitTransaction>() {
        @Override
        public SplitTransaction createFromParcel(Parcel source) {
            return new SplitTransaction(source);
        }

        @Override
        public SplitTransaction[] newArray(int size) {
            return new SplitTransaction[size];
        }
    };

    /**
     * Reads the fourteen values in exactly the order writeToParcel wrote them; one read out of
     * place shifts every later field onto the wrong value.
     */
    SplitTransaction(Parcel in) {

        splitTransactionId = in.readString();
        splitTransactionDataId = in.readString();
        splitGroupMemberId = in.readString();
        splitGroupMemberPhoneNumber = in.readString();
        splitGroupId = in.readString();
        splitAmount = in.readDouble();
        paidOn = in.readLong();
        paidByGroupMemberId = in.readString();
        paidByGroupMemberPhoneNumber = in.readString();
        deleted = in.readInt() != 0;
        synced = in.readInt() != 0;
        dateCreated = in.readLong();
        dateModified =  in.readLong();
        dontSync = (0 != in.readInt());
    }


    /**
     * Compares splitTransactionId, splitTransactionDataId and splitGroupMemberId in that order and
     * returns false at the first mismatch. Amounts, dates and flags take no part. A null id
     * matches only a null id.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else if (!(obj instanceof SplitTransaction)) {

            return false;

        } else {

            SplitTransaction splitTransactionToCompare = (SplitTransaction) obj;

            // When this id is null the other must also be null, otherwise String.equals compares
            // them; for example null against "a" returns false, and null against null moves on to
            // the next id.
            if (splitTransactionId == null ? splitTransactionToCompare.getSplitTransactionId() != null
                    : !splitTransactionId.equals(splitTransactionToCompare.getSplitTransactionId())) {

                return false;

            } else if (splitTransactionDataId == null ? splitTransactionToCompare.getSplitTransactionDataId() != null
                    : !splitTransactionDataId.equals(splitTransactionToCompare.getSplitTransactionDataId())){

                return false;
            } else if (splitGroupMemberId == null ? splitTransactionToCompare.getSplitGroupMemberId() != null
                    : !splitGroupMemberId.equals(splitTransactionToCompare.getSplitGroupMemberId())) {

                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {

        // Combines the same three ids that equals compares, so equal objects get equal hashes; a
        // null id adds nothing, so with only splitGroupMemberId set the result is just that id's
        // hash code.
        int result = 0;
        if (splitTransactionId != null) {
            result += splitTransactionId.hashCode();
        }

        if (splitTransactionDataId != null) {
            // Because null ids are skipped rather than counted, an object with only
            // splitTransactionId "a" and one with only splitTransactionDataId "a" both hash to 97;
            // a shared hash is allowed since the two are not equal.
            result = (31 * result) + splitTransactionDataId.hashCode();
        }

        if (splitGroupMemberId != null) {
            result = (31 * result) + splitGroupMemberId.hashCode();
        }

        return result;
    }

    /**
     * Holds the linked UserTransaction in memory only; it shows in toString but is not stored,
     * parcelled or compared.
     */
    public void setUserTransaction(UserTransaction userTransaction) {
        this.userTransaction = userTransaction;
    }

    public UserTransaction getUserTransaction(){
        return userTransaction;
    }
}
