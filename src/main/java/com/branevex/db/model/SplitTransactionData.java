/*
 * Maps one row of the split_transaction_data table through ORMLite and passes the same record
 * between Android components as a Parcelable. The row holds a payer, an original amount, a group,
 * a location, category ids, a description, notes, a cash flag, a bill attachment path and sync
 * bookkeeping, and SplitTransaction rows point at it through splitTransactionDataId. The twenty
 * annotated fields are written by writeToParcel and read back in the same order by the
 * package-private Parcel constructor. The splitTransaction and userTransactionId fields exist only
 * in memory. Equality and hashing use the id, payer, amount and group.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "split_transaction_data")
@BackedUp
public class SplitTransactionData extends BaseObject implements Parcelable, Serializable{

    /**
     * Primary key; SplitTransaction.splitTransactionDataId holds this value, and Gson reads and
     * writes it under the JSON key id.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "split_transaction_data_id", id = true)
    private String splitTransactionDataId;

    /**
     * Stored as a plain string; nothing in this class checks it against a group member id or phone
     * number.
     */
    @DatabaseField(columnName = "paid_by")
    private String paidBy;

    /**
     * Compared with == in equals and truncated to an int in hashCode, so callers that round
     * amounts must do so the same way before relying on either.
     */
    @DatabaseField(columnName = "original_payment_amount")
    private double originalPaymentAmount;

    @DatabaseField(columnName = "split_group_id")
    private String splitGroupId;

    @DatabaseField(columnName = "location")
    private String location;

    /**
     * Kept as an int, not a boolean, so any integer value passes through storage and parcelling
     * unchanged; the same holds for divideunequallymethod.
     */
    @DatabaseField(columnName = "isDividedEqually")
    private int isdividedequally;

    @DatabaseField(columnName = "divideUnequallyMethod")
    private int divideunequallymethod;

    /**
     * A stored column here, while SplitTransaction keeps its own transactionDate only in memory.
     */
    @DatabaseField(columnName = "transaction_date")
    private long transactionDate;

    @DatabaseField(columnName = "category_id")
    private String categoryId;

    @DatabaseField(columnName = "subcategory_id")
    private String subCategoryId;

    /**
     * shortDescription and notes have package access, so classes in com.branevex.db.model can change
     * them without the setters.
     */
    @DatabaseField(columnName = "shortDescription")
    String shortDescription;

    /**
     * Parcelled with writeString and read with readString, so a null value comes back as null, as
     * does shortDescription.
     */
    @DatabaseField(columnName = "notes")
    String notes;

    @DatabaseField
    private boolean deleted;


    /**
     * ORMLite hands this columnDefinition text to the database as written when it creates the
     * table, in place of the column type it would derive for a boolean.
     */
    @DatabaseField(columnName = "cash_txn" , columnDefinition = "bollean not null default false")
    private boolean cashTxn;

    @DatabaseField
    private boolean synced;

    @SerializedName("clientDateCreated")
    @DatabaseField(columnName = "date_created")
    private long dateCreated;

    @SerializedName("clientDateModified")
    @DatabaseField(columnName = "date_modified")
    private long dateModified;

    @DatabaseField(columnName = "deleted_by")
    private String deletedBy;

    /**
     * Starts false on objects from the no-argument constructor; a Parcel carries its own value,
     * which replaces this default.
     */
    @DatabaseField(columnName = "dont_sync")
    private boolean dontSync = false;


    /**
     * Only the path string is stored and parcelled; this class never opens or checks the file.
     */
    @DatabaseField(columnName = "attach_bill_path")
    private  String attachBillPath;

    SplitTransaction splitTransaction;

    int userTransactionId;

    /**
     * ORMLite needs this no-argument constructor to build an empty object before it fills the
     * annotated fields.
     */
    public SplitTransactionData(){

    }

    public String getSplitTransactionDataId() {
        return splitTransactionDataId;
    }

    public void setSplitTransactionDataId(String splitTransactionDataId) {
        this.splitTransactionDataId = splitTransactionDataId;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public double getOriginalPaymentAmount() {
        return originalPaymentAmount;
    }

    public void setOriginalPaymentAmount(double originalPaymentAmount) {
        this.originalPaymentAmount = originalPaymentAmount;
    }

    public String getSplitGroupId() {
        return splitGroupId;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getIsdividedequally() {
        return isdividedequally;
    }

    public void setIsdividedequally(int isdividedequally) {
        this.isdividedequally = isdividedequally;
    }

    public int getDivideunequallymethod() {
        return divideunequallymethod;
    }

    public void setDivideunequallymethod(int divideunequallymethod) {
        this.divideunequallymethod = divideunequallymethod;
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

    public long getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(long transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public SplitTransaction getSplitTransaction() {
        return splitTransaction;
    }

    public void setSplitTransaction(SplitTransaction splitTransaction) {
        this.splitTransaction = splitTransaction;
    }

    public int getUserTransactionId() {
        return userTransactionId;
    }

    public void setUserTransactionId(int userTransactionId) {
        this.userTransactionId = userTransactionId;
    }

    /**
     * Get the value of cashTxn
     *
     * @return the value of cashTxn
     */
    public boolean isCashTxn() {
      return cashTxn;
     }

    /**
     * Set the value of cashTxn
     *
     * @param cashTxn new value of cashTxn
     */
    public void setCashTxn(boolean cashTxn) {
        this.cashTxn = cashTxn;
     }

    /**
     * Get the value of deletedBy
     *
     * @return the value of deletedBy
     */
    public String getDeletedBy() { return deletedBy;
    }

    /**
     * Set the value of deletedBy
     *
     * @param deletedBy new value of deletedBy
     */
    public void setDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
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

    public String getAttachBillPath() {
        return attachBillPath;
    }

    public void setAttachBillPath(String attachBillPath) {
        this.attachBillPath = attachBillPath;
    }

    /**
     * Lists every field, including the in-memory splitTransaction, whose toString is called; a
     * null reference prints as the text null.
     */
    @Override
    public String toString() {
        return "SplitTransactionData{" +
                "splitTransactionDataId='" + splitTransactionDataId + '\'' +
                ", paidBy='" + paidBy + '\'' +
                ", originalPaymentAmount=" + originalPaymentAmount +
                ", splitGroupId='" + splitGroupId + '\'' +
                ", location='" + location + '\'' +
                ", isdividedequally=" + isdividedequally +
                ", divideunequallymethod=" + divideunequallymethod +
                ", transactionDate=" + transactionDate +
                ", categoryId='" + categoryId + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", notes='" + notes + '\'' +
                ", deleted=" + deleted +
                ", cashTxn=" + cashTxn +
                ", synced=" + synced +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", deletedBy='" + deletedBy + '\'' +
                ", dontSync=" + dontSync +
                ", attachBillPath='" + attachBillPath + '\'' +
                ", splitTransaction=" + splitTransaction +
                ", userTransactionId=" + userTransactionId +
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
     * This write order is shared with the Parcel constructor below; the two int fields go out
     * unchanged, while the four booleans go out as 1 or 0 and any nonzero int reads back as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(splitTransactionDataId);
        dest.writeString(paidBy);
        dest.writeDouble(originalPaymentAmount);
        dest.writeString(splitGroupId);
        dest.writeString(location);
        dest.writeInt(isdividedequally);
        dest.writeInt(divideunequallymethod);
        dest.writeLong(transactionDate);
        dest.writeString(categoryId);
        dest.writeString(subCategoryId);
        dest.writeString(shortDescription);
        dest.writeString(notes);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(cashTxn ? 1 : 0);
        dest.writeInt(synced ? 1 : 0);
        dest.writeLong(dateCreated);
        dest.writeLong(dateModified);
        dest.writeString(deletedBy);
        dest.writeInt(dontSync ? 1 : 0);
        dest.writeString(attachBillPath);
    }


    /**
     * Android looks up this static field by name to rebuild objects; createFromParcel hands the
     * Parcel to the package-private constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<SplitTransactionData> CREATOR = new Creator<SplitTransactionData>() {
        @Override
        public SplitTransactionData createFromParcel(Parcel source) {
            return new SplitTransactionData(source);
        }

        @Override
        public SplitTransactionData[] newArray(int size) {
            return new SplitTransactionData[size];
        }
    };

    /**
     * Reads the twenty values in the order writeToParcel wrote them; swapping any two reads, such
     * as attachBillPath and dontSync, would misread both and leave the record corrupt.
     */
    SplitTransactionData(Parcel in){

        splitTransactionDataId = in.readString();
        paidBy = in.readString();
        originalPaymentAmount = in.readDouble();
        splitGroupId = in.readString();
        location = in.readString();
        isdividedequally = in.readInt();
        divideunequallymethod = in.readInt();
        transactionDate = in.readLong();
        categoryId = in.readString();
        subCategoryId = in.readString();
        shortDescription = in.readString();
        notes = in.readString();
        deleted = in.readInt() != 0;
        cashTxn = in.readInt() != 0;
        synced = in.readInt() != 0;
        dateCreated = in.readLong();
        dateModified =  in.readLong();
        deletedBy = in.readString();
        dontSync = (0 != in.readInt());
        attachBillPath = in.readString();
    }

    /**
     * Compares splitTransactionDataId, paidBy, originalPaymentAmount and splitGroupId in that
     * order and stops at the first mismatch. A null string field matches only a null field. The
     * amount must match exactly as a double, so 10.0 and 10.000001 are not equal.
     */
    @Override
    public boolean equals(Object obj){

        if(this == obj){
            return true;
        } else if(!(obj instanceof SplitTransactionData)) {

            return false;
        } else {

            SplitTransactionData splitTransactionDataToCompare = (SplitTransactionData) obj;

            // When this id is null the other must also be null, otherwise String.equals compares
            // them; paidBy and splitGroupId below are checked the same way.
            if(splitTransactionDataId == null ? splitTransactionDataToCompare.getSplitTransactionDataId() != null
                    : !splitTransactionDataId.equals(splitTransactionDataToCompare.getSplitTransactionDataId())){

                return false;
            }else if(paidBy == null ? splitTransactionDataToCompare.getPaidBy() != null
                    : !paidBy.equals(splitTransactionDataToCompare.getPaidBy())){

                return false;
            } else if(originalPaymentAmount != splitTransactionDataToCompare.getOriginalPaymentAmount()){

                return false;
            } else if(splitGroupId == null ? splitTransactionDataToCompare.getSplitGroupId() != null
                    : !splitGroupId.equals(splitTransactionDataToCompare.getSplitGroupId())){

                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode(){

        // Uses the same four fields as equals, so equal objects hash alike; a null string adds
        // nothing to the running value.
        int hashCode = 0;
        if(splitTransactionDataId != null){

            hashCode += splitTransactionDataId.hashCode();
        }

        if(paidBy != null){

            hashCode = (31 * hashCode) + paidBy.hashCode();
        }

        // The (int) cast truncates toward zero, so 10.2 and 10.9 both add 10, and out-of-range
        // amounts clamp to the int limits; for example, id "a", amount 2.5 and null payer and
        // group give 31 * 97 + 2 = 3009.
        hashCode = (31 * hashCode) + (int)originalPaymentAmount;

        if(splitGroupId != null){

            hashCode = (31 * hashCode) + splitGroupId.hashCode();
        }

        return hashCode;
    }

}
