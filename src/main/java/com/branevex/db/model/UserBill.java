/*
 * Holds one user's bill as an ORMLite row in the user_bill table, as Gson JSON, and as an Android
 * Parcel. The biller and the on, off and debit transactions are kept as integer ids and as a
 * comma-separated id string in columns, while the matching objects sit in plain fields that a
 * caller fills in. The static create factory builds a system-generated bill from a biller and a
 * due date, and addDebitTxnId grows the debit id list. The Parcel constructor must read values in
 * exactly the order writeToParcel writes them.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "user_bill")
@BackedUp
public class UserBill  extends BaseObject implements Parcelable, Serializable {

    public static final String SYSTEM_LABEL_BUSINESS = "business";
    public static final String SYSTEM_LABEL_PERSONAL = "personal";

    /**
     * Rebuilds bills from a Parcel through the package-private Parcel constructor, so the read
     * order there must match writeToParcel.
     */
    public static final Parcelable.Creator<UserBill> CREATOR = new Creator<UserBill>() {
        @Override
        public UserBill createFromParcel(Parcel in) {
            return new UserBill(in);
        }

        @Override
        public UserBill[] newArray(int size) {
            return new UserBill[size];
        }
    };


    /**
     * Status codes stored in the status column; a new object starts as STATUS_ACTIVE, which
     * matches the column default of 1.
     */
    public static final int STATUS_INACTIVE = 0;

    public static final int STATUS_ACTIVE = 1;

    public static final int STATUS_REMIND_LATER = 2;

    public static final int STATUS_EXPIRED = 3;

    public static final int STATUS_IGNORED = 4;
    public static final int STATUS_OVERDUE = 5;

    public UserBill() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them, and any change to one side must be
     * made to the other. A stored long of 0 or less becomes a null date, so a date at or before
     * the epoch comes back as null. Booleans travel as strings and are parsed back with
     * Boolean.parseBoolean. The biller and transaction objects are not written, so they stay null
     * after unparceling.
     */
    UserBill(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        billName = in.readString();
        billAccountId = in.readString();
        userBillerId = in.readInt();
        onTransactionId = in.readInt();
        totalAmount = in.readDouble();
        minAmount  = in.readDouble();
        long readLong = in.readLong();
        billDate = (readLong > 0 ? new Date(readLong) : null);

        readLong = in.readLong();
        dueDate = (readLong > 0 ? new Date(readLong) : null);

        offTransactionId = in.readInt();
        debitTxnList = in.readString();

        readLong = in.readLong();
        paymentDate = (readLong > 0 ? new Date(readLong) : null);

        status = in.readInt();
        synced = Boolean.parseBoolean(in.readString());
        systemGenerated = Boolean.parseBoolean(in.readString());
        readLong = in.readLong();
        dateCreated = (readLong > 0 ? new Date(readLong) : null);
        readLong = in.readLong();
        dateModified = (readLong > 0 ? new Date(readLong) : null);
        hideNotification = Boolean.parseBoolean(in.readString());
        snapShotPath = in.readString();
    }

    /**
     * Gson reads and writes this id under the JSON key userBillId. ORMLite generates it on insert
     * but also accepts an id that is already set.
     */
    @SerializedName("userBillId")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id;

    @DatabaseField(columnName = "user_id", canBeNull = false)
    String userId;

    @DatabaseField(columnName = "bill_name")
    String billName;

    @DatabaseField(columnName = "bill_account_id")
    String billAccountId;

    @DatabaseField(columnName = "user_biller_id")
    int userBillerId;

    /**
     * Id of the on transaction, or 0 when there is none, matching the column default.
     */
    @DatabaseField(columnName = "on_txn_id", columnDefinition = "int default 0", canBeNull = false)
    int onTransactionId = 0;

    @DatabaseField(columnName = "total_amount", columnDefinition = "int default 0", canBeNull = false)
    double totalAmount = 0.0;

    @DatabaseField(columnName = "min_amount", columnDefinition = "int default 0", canBeNull = false)
    double minAmount = 0.0;

    @DatabaseField(columnName = "bill_date")
    Date billDate;

    @DatabaseField(columnName = "due_date")
    Date dueDate;

    @DatabaseField(columnName = "off_txn_id", columnDefinition = "int default 0", canBeNull = false)
    int offTransactionId = 0;

    /**
     * Comma-separated transaction ids such as "7,12", built up by addDebitTxnId.
     */
    @DatabaseField(columnName = "debit_txn_list")
    String debitTxnList;

    @DatabaseField(columnName = "payment_date")
    Date paymentDate;

    /**
     * Defaults to STATUS_ACTIVE so a newly built bill matches the column default.
     */
    @DatabaseField(columnName = "status", columnDefinition = "int default 1", canBeNull = false)
    int status = STATUS_ACTIVE;

    @DatabaseField
    boolean synced = false;

    /**
     * Both timestamps default to the moment of construction; create overwrites dateCreated with
     * the bill date.
     */
    @DatabaseField(columnName = "date_created")
    Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    Date dateModified = new Date();

    @DatabaseField(columnName = "system_generated")
    boolean systemGenerated = false;

    @DatabaseField(columnName = "hide_notification",columnDefinition = "boolean not null default false", canBeNull = false)
    boolean hideNotification = false;

    @DatabaseField(columnName = "snapshot_path")
    String snapShotPath;

    /**
     * None of these four fields has a DatabaseField annotation, so ORMLite does not store them and
     * writeToParcel does not write them; callers attach them after loading by the matching id
     * columns.
     */
    UserBiller userBiller;

    UserTransaction onTransaction;

    UserTransaction offTransaction;

    List<UserTransaction> debitTransactionList;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public String getBillAccountId() {
        return billAccountId;
    }

    public void setBillAccountId(String billAccountId) {
        this.billAccountId = billAccountId;
    }

    public int getUserBillerId() {
        return userBillerId;
    }

    public void setUserBillerId(int userBillerId) {
        this.userBillerId = userBillerId;
    }

    public int getOnTransactionId() {
        return onTransactionId;
    }

    public void setOnTransactionId(int onTransactionId) {
        this.onTransactionId = onTransactionId;
    }

    public int getOffTransactionId() {
        return offTransactionId;
    }

    public void setOffTransactionId(int offTransactionId) {
        this.offTransactionId = offTransactionId;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isSystemGenerated() {
        return systemGenerated;
    }

    public void setSystemGenerated(boolean systemGenerated) {
        this.systemGenerated = systemGenerated;
    }

    public String getDebitTxnList() {
        return debitTxnList;
    }

    public void setDebitTxnList(String debitTxnList) {
        this.debitTxnList = debitTxnList;
    }

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public UserBiller getUserBiller() {
        return userBiller;
    }

    public void setUserBiller(UserBiller userBiller) {
        this.userBiller = userBiller;
    }

    public UserTransaction getOnTransaction() {
        return onTransaction;
    }

    public void setOnTransaction(UserTransaction onTransaction) {
        this.onTransaction = onTransaction;
    }

    public UserTransaction getOffTransaction() {
        return offTransaction;
    }

    public void setOffTransaction(UserTransaction offTransaction) {
        this.offTransaction = offTransaction;
    }

    public List<UserTransaction> getDebitTransactionList() {
        return debitTransactionList;
    }

    public void setDebitTransactionList(List<UserTransaction> debitTransactionList) {
        this.debitTransactionList = debitTransactionList;
    }

    public boolean isHideNotification() {
        return hideNotification;
    }

    public void setHideNotification(boolean hideNotification) {
        this.hideNotification = hideNotification;
    }

    public String getSnapShotPath() {
        return snapShotPath;
    }

    public void setSnapShotPath(String snapShotPath) {
        this.snapShotPath = snapShotPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null dates are written as 0, which the Parcel constructor turns back into null. Booleans
        // are written as "true" or "false" strings.
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(billName);
        dest.writeString(billAccountId);
        dest.writeInt(userBillerId);
        dest.writeInt(onTransactionId);
        dest.writeDouble(totalAmount);
        dest.writeDouble(minAmount);
        dest.writeLong(billDate != null ? billDate.getTime() : 0);
        dest.writeLong(dueDate   != null ? dueDate.getTime() : 0);
        dest.writeInt(offTransactionId);
        dest.writeString(debitTxnList);
        dest.writeLong(paymentDate != null ? paymentDate.getTime() : 0);
        dest.writeInt(status);
        dest.writeString(Boolean.toString(synced));
        dest.writeString(Boolean.toString(systemGenerated));
        dest.writeLong(dateCreated != null  ? dateCreated.getTime() : 0);
        dest.writeLong(dateModified != null ? dateModified.getTime() : 0);
        dest.writeString(Boolean.toString(hideNotification));
        dest.writeString(snapShotPath);
    }

    /**
     * Two bills are equal when they share biller id, status, bill date, due date and user id; id,
     * amounts and other fields are ignored, so two saved rows with these values match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserBill)) return false;

        UserBill userBill = (UserBill) o;

        if (userBillerId != userBill.userBillerId) return false;
        if (status != userBill.status) return false;
        if (billDate != null ? !billDate.equals(userBill.billDate) : userBill.billDate != null)
            return false;
        if (dueDate != null ? !dueDate.equals(userBill.dueDate) : userBill.dueDate != null)
            return false;
        if (userId != null ? !userId.equals(userBill.userId) : userBill.userId != null)
            return false;

        return true;
    }

    /**
     * Hashes the same five fields that equals compares, so equal bills always give equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (billDate != null ? billDate.hashCode() : 0);
        result = 31 * result + (dueDate != null ? dueDate.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + userBillerId;
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UserBill{");
        sb.append("id=").append(id);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", billName='").append(billName).append('\'');
        sb.append(", billAccountId='").append(billAccountId).append('\'');
        sb.append(", userBillerId=").append(userBillerId);
        sb.append(", onTransactionId=").append(onTransactionId);
        sb.append(", totalAmount=").append(totalAmount);
        sb.append(", minAmount=").append(minAmount);
        sb.append(", billDate=").append(billDate);
        sb.append(", dueDate=").append(dueDate);
        sb.append(", offTransactionId=").append(offTransactionId);
        sb.append(", debitTxnList='").append(debitTxnList).append('\'');
        sb.append(", paymentDate=").append(paymentDate);
        sb.append(", status=").append(status);
        sb.append(", systemGenerated=").append(systemGenerated);
        sb.append(", synced=").append(synced);
        sb.append(", hideNotification=").append(hideNotification);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", snapShotPath='").append(snapShotPath).append('\'');
        sb.append(", userBiller=").append(userBiller);
        sb.append(", onTransaction=").append(onTransaction);
        sb.append(", offTransaction=").append(offTransaction);
        sb.append(", debitTransactionList=").append(debitTransactionList);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Appends one id to the comma-separated list: an empty list given 7 becomes "7", and then 12
     * makes it "7,12". Duplicate ids are appended again without any check.
     */
    public void addDebitTxnId(int txnId) {
        if(StringUtils.isEmpty(debitTxnList))
            setDebitTxnList(""+txnId);
        else
            setDebitTxnList(getDebitTxnList()+","+txnId);
    }

    /**
     * Returns null when userBiller is null; user must not be null because its id is read. The due
     * date is passed through DateUtils.endOfDay, and the bill date is set 21 days before it, so a
     * due date on the 30th gives a bill date on the 9th of the same month. The total and minimum
     * amounts both take the biller's amount due. dateCreated takes the bill date rather than the
     * current time, while dateModified takes the current time. The result is marked system
     * generated.
     */
    public static UserBill create(UserBiller userBiller, Date dueDate, User user) {
        UserBill userBill = null;
        if(userBiller != null) {
            Date current = new Date();
            userBill = new UserBill();
            userBill.setUserBillerId(userBiller.getId());
            userBill.setStatus(STATUS_ACTIVE);
            userBill.setUserId(user.getId());
            userBill.setBillName(userBiller.getBillerName());
            userBill.setBillAccountId(userBiller.getBillerAccountId());
            userBill.setDueDate(DateUtils.endOfDay(dueDate));
            userBill.setBillDate(DateUtils.addDays(userBill.getDueDate(), -21));
            userBill.setTotalAmount(userBiller.getAmountDue());
            userBill.setMinAmount(userBiller.getAmountDue());
            userBill.setDateCreated(userBill.getBillDate());
            userBill.setDateModified(current);
            userBill.setSystemGenerated(true);
            userBill.setHideNotification(false);
        }
        return userBill;
    }
}
