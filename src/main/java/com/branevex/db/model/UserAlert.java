/*
 * Holds one alert for a user as a row of the user_alert table through ORMLite, as a Gson object
 * whose id arrives under "alertId", and as an Android Parcel passed between components. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, so the two
 * methods have to change together. Dates cross the Parcel as epoch milliseconds, with 0 standing
 * for null. Linked transactions are kept as integer ids; the UserTransaction objects themselves
 * are neither stored nor parcelled. Equality and hashing look only at user, type, key, action-by
 * date and status, not at the row id.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "user_alert")
@BackedUp
public class UserAlert extends BaseObject implements Parcelable , Serializable{
    /**
     * Lets the Android framework rebuild alerts from a Parcel; createFromParcel hands the Parcel
     * to the package-private constructor, which consumes it in writeToParcel's order.
     */
    public static final Creator<UserAlert> CREATOR = new Creator<UserAlert>() {
        @Override
        public UserAlert createFromParcel(Parcel source) {
            return new UserAlert(source);
        }

        @Override
        public UserAlert[] newArray(int size) {
            return new UserAlert[size];
        }
    };
    /**
     * Values stored in the type column and compared by equals; each is a plain string, so a row
     * whose type matches none of these is still loaded unchanged.
     */
    public static final String ALERT_TYPE_BILLS = "bills";
    public static final String ALERT_TYPE_CASH_TXNS = "cash-txns";
    public static final String ALERT_TYPE_INFORMATION = "info";
    public static final String ALERT_TYPE_OFFERS = "offers";
    public static final String ALERT_TYPE_PENDING_TXNS = "pending-txns";
    public static final String ALERT_TYPE_REMINDERS = "reminders";
    public static final String ALERT_TYPE_UNKNOWN_TXNS = "unknown-txns";
    public static final String ALERT_TYPE_WORDS_OF_BRANEVEX = "wow";
    /**
     * Values for the status column; they are not numbered in lifecycle order, so code that
     * compares statuses numerically (for example status > STATUS_ACTIVE) would not follow the
     * meaning of the names.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_IGNORED = 4;
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_OVERDUE = 5;
    public static final int STATUS_REMIND_LATER = 2;
    /**
     * ORMLite generates this id when the row is inserted, but allowGeneratedIdInsert lets an
     * explicit non-zero id, such as one that came from JSON, be inserted as given.
     */
    @SerializedName("alertId")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id;
    /**
     * Required by the table, so inserting an alert whose userId is still null fails at the
     * database.
     */
    @DatabaseField(columnName = "user_id", canBeNull = false)
    String userId;
    @DatabaseField(columnName = "type")
    String type;
    @DatabaseField(columnName = "key")
    String key;
    @DatabaseField(columnName = "card_layout_name")
    String cardLayoutName;
    @DatabaseField(columnName = "card_class_name")
    String cardClassName;
    @DatabaseField(columnName = "title")
    String title;
    @DatabaseField(columnName = "subtitle")
    String subTitle;
    @DatabaseField(columnName = "content")
    String content;
    @DatabaseField(columnName = "note")
    String note;
    @DatabaseField(columnName = "merchant_name")
    String merchantName;
    @DatabaseField(columnName = "merchant_account_id")
    String merchantAccountId;
    @DatabaseField(columnName = "merchant_type")
    String merchantType;
    @DatabaseField(columnName = "biller_id")
    String billerId;

    /**
     * Zero is the default in both Java and the column, and serves as the "no transaction" value;
     * the linked UserTransaction is looked up elsewhere by this id.
     */
    @DatabaseField(columnName = "on_txn_id", canBeNull = false, columnDefinition = "int default 0")
    int onTransactionId = 0;

    @DatabaseField(columnName = "off_txn_id", canBeNull = false, columnDefinition = "int default 0")
    int offTransactionId = 0;

    @DatabaseField(columnName = "action_by_date")
    Date actionByDate;

    @DatabaseField(columnName = "amount", canBeNull = false, columnDefinition = "int default 0")
    double amount = 0.0D;

    @DatabaseField(columnName = "total_amount", canBeNull = false, columnDefinition = "int default 0")
    double totalAmount = 0.0D;

    @DatabaseField(columnName = "min_amount", canBeNull = false, columnDefinition = "int default 0")
    double minAmount = 0.0D;

    @DatabaseField(columnName = "expiry_date")
    Date expiryDate;

    @DatabaseField(columnName = "beg_date")
    Date begDate;

    @DatabaseField(columnName = "end_date")
    Date endDate;

    @DatabaseField(columnName = "actions")
    String actions;

    @DatabaseField(columnName = "action_class_name")
    String actionClassName;

    @DatabaseField(columnName = "detail_activity_name")
    String detailActivityName;

    @DatabaseField(columnName = "priority", canBeNull = false, columnDefinition = "int default 0")
    int priority = 0;

    /**
     * New alerts start active both in memory and in the column default, so rows inserted without a
     * status agree with objects built here.
     */
    @DatabaseField(columnName = "status", canBeNull = false, columnDefinition = "int default 1")
    int status = STATUS_ACTIVE;

    /**
     * Set when the object is constructed, not when it is saved; the Parcel constructor overwrites
     * it and can leave it null.
     */
    @DatabaseField(columnName = "date_created")
    Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    Date dateModified = new Date();

    /**
     * Stored with ORMLite's default column name, unlike the other fields, and sent through the
     * Parcel as the text "true" or "false".
     */
    @DatabaseField
    boolean synced = false;

    /**
     * Has no DatabaseField and is not parcelled, so it is null after loading from the database or
     * unparcelling until a caller sets it again.
     */
    UserTransaction onTransaction = null;

    UserTransaction offTransaction = null;

    /**
     * Comma-separated transaction ids built by addDebitTxnId; it stays null until the first id is
     * added.
     */
    @DatabaseField(columnName = "debit_txn_list")
    String debitTxnList = null;

    public UserAlert() {
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them; the merchant, biller, total
     * and minimum amount, begin and end date, and debit list fields come after synced here, not in
     * declaration order, so inserting or moving a read without the matching write shifts every
     * later value.
     */
    UserAlert(Parcel source) {
        id = source.readInt();
        userId = source.readString();
        type = source.readString();
        key = source.readString();
        cardLayoutName = source.readString();
        cardClassName = source.readString();
        title = source.readString();
        subTitle = source.readString();
        content = source.readString();
        note = source.readString();
        onTransactionId = source.readInt();
        offTransactionId = source.readInt();
        long actionByDateTime = source.readLong();
        // A stored 0 means the date was null when written, so any date at or before the epoch also
        // comes back as null.
        actionByDate = actionByDateTime > 0L ? new Date(actionByDateTime) : null;
        amount = source.readDouble();
        // The same local is reused for every later date so each long is consumed once, in order,
        // before the next read.
        long dateTime = source.readLong();
        expiryDate = dateTime > 0L ? new Date(dateTime) : null;
        actions = source.readString();
        actionClassName = source.readString();
        detailActivityName = source.readString();
        priority = source.readInt();
        status = source.readInt();
        dateTime = source.readLong();
        dateCreated = dateTime > 0L ? new Date(dateTime) : null;
        dateTime = source.readLong();
        dateModified = dateTime > 0L ? new Date(dateTime) : null;
        // synced travels as a string; any text other than "true", ignoring case, parses to false.
        synced = Boolean.parseBoolean(source.readString());
        merchantName = source.readString();
        merchantAccountId = source.readString();
        merchantType = source.readString();
        billerId = source.readString();
        // Reads the two extra doubles right after billerId, matching writeToParcel, before the
        // begin and end dates.
        totalAmount = source.readDouble();
        minAmount = source.readDouble();
        dateTime = source.readLong();
        begDate = dateTime > 0L ? new Date(dateTime) : null;
        dateTime = source.readLong();
        endDate = dateTime > 0L ? new Date(dateTime) : null;
        // The debit list is the last value in the Parcel; it is read here after the dates, so new
        // fields must be appended after it on both sides.
        debitTxnList = source.readString();
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCardLayoutName() {
        return cardLayoutName;
    }

    public void setCardLayoutName(String cardLayoutName) {
        this.cardLayoutName = cardLayoutName;
    }

    public String getCardClassName() {
        return cardClassName;
    }

    public void setCardClassName(String cardClassName) {
        this.cardClassName = cardClassName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantAccountId() {
        return merchantAccountId;
    }

    public void setMerchantAccountId(String merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getBillerId() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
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

    public Date getActionByDate() {
        return actionByDate;
    }

    public void setActionByDate(Date actionByDate) {
        this.actionByDate = actionByDate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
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

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Date getBegDate() {
        return begDate;
    }

    public void setBegDate(Date begDate) {
        this.begDate = begDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getActionClassName() {
        return actionClassName;
    }

    public void setActionClassName(String actionClassName) {
        this.actionClassName = actionClassName;
    }

    public String getDetailActivityName() {
        return detailActivityName;
    }

    public void setDetailActivityName(String detailActivityName) {
        this.detailActivityName = detailActivityName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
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

    public String getDebitTxnList() {
        return debitTxnList;
    }

    public void setDebitTxnList(String debitTxnList) {
        this.debitTxnList = debitTxnList;
    }

    /**
     * Returns 0 because the Parcel carries only primitives and strings, no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flag argument is ignored; every field except the two UserTransaction references is
     * written, in the order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(type);
        dest.writeString(key);
        dest.writeString(cardLayoutName);
        dest.writeString(cardClassName);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(content);
        dest.writeString(note);
        dest.writeInt(onTransactionId);
        dest.writeInt(offTransactionId);
        // Null dates are written as 0 so the reader can restore null; a real date of exactly the
        // epoch would be read back as null too.
        dest.writeLong(actionByDate != null ? actionByDate.getTime() : 0L);
        dest.writeDouble(amount);
        dest.writeLong(expiryDate != null ? expiryDate.getTime() : 0L);
        dest.writeString(actions);
        dest.writeString(actionClassName);
        dest.writeString(detailActivityName);
        dest.writeInt(priority);
        dest.writeInt(status);
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0L);
        dest.writeLong(dateModified != null ? dateModified.getTime() : 0L);
        // Writes the boolean as text so the reader can restore it with Boolean.parseBoolean.
        dest.writeString(Boolean.toString(synced));
        dest.writeString(merchantName);
        dest.writeString(merchantAccountId);
        dest.writeString(merchantType);
        dest.writeString(billerId);
        dest.writeDouble(totalAmount);
        dest.writeDouble(minAmount);
        dest.writeLong(begDate != null ? begDate.getTime() : 0L);
        dest.writeLong(endDate != null ? endDate.getTime() : 0L);
        dest.writeString(debitTxnList);
    }

    /**
     * Each else-if branch that matches means "not equal" and leaves returnValue false; only when
     * status, actionByDate, key and type all agree, including both being null, does the final
     * userId test decide the result.
     */
    public boolean equals(Object rhs) {
        boolean returnValue = false;
        if (this == rhs) {
            returnValue = true;
        } else if (rhs instanceof UserAlert) {
            UserAlert alert = (UserAlert) rhs;
            // Status is compared first because it is a cheap int check; two copies of the same
            // alert differ once one is marked ignored or expired.
            if (status != alert.status) {
                //nothing to do
            } else if (actionByDate != null && !actionByDate.equals(alert.actionByDate)) {
                //nothing to do
            } else if (actionByDate == null && alert.actionByDate != null) {
                //nothing to do
            } else if (key != null && !key.equals(alert.key)) {
                //nothing to do
            } else if (key == null && alert.key != null) {
                //nothing to do
            } else if (type != null && !type.equals(alert.type)) {
                //nothing to do
            } else if (type == null && alert.type != null) {
                //nothing to do
            } else if (userId != null ? userId.equals(alert.userId) : alert.userId == null) {
                // Reached only when userId matches as well, with two null userIds counting as a
                // match.
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Combines exactly the fields equals compares, so alerts that are equal always share a hash;
     * null fields contribute 0.
     */
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (actionByDate != null ? actionByDate.hashCode() : 0);
        // Status is added as its raw int value, so for example userId, type, key and date all null
        // with status 1 gives a hash of 1.
        result = 31 * result + status;
        return result;
    }


    @Override
    public String toString() {
        // Prints every field, including the linked transactions through their own toString, so it
        // can be long and includes title, content and note text.
        return "UserAlert{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", cardLayoutName='" + cardLayoutName + '\'' +
                ", cardClassName='" + cardClassName + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", content='" + content + '\'' +
                ", note='" + note + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", merchantAccountId='" + merchantAccountId + '\'' +
                ", merchantType='" + merchantType + '\'' +
                ", billerId='" + billerId + '\'' +
                ", onTransactionId=" + onTransactionId +
                ", offTransactionId=" + offTransactionId +
                ", actionByDate=" + actionByDate +
                ", amount=" + amount +
                ", totalAmount=" + totalAmount +
                ", minAmount=" + minAmount +
                ", expiryDate=" + expiryDate +
                ", begDate=" + begDate +
                ", endDate=" + endDate +
                ", actions='" + actions + '\'' +
                ", actionClassName='" + actionClassName + '\'' +
                ", detailActivityName='" + detailActivityName + '\'' +
                ", priority=" + priority +
                ", status=" + status +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", synced=" + synced +
                ", onTransaction=" + onTransaction +
                ", offTransaction=" + offTransaction +
                ", debitTxnList=" + debitTxnList +
                '}';
    }

    /**
     * Appends an id to the comma-separated debit list without checking for duplicates, so adding
     * the same id twice stores it twice.
     */
    public void addDebitTxnId(int transactionId) {
        if (StringUtils.isEmpty(debitTxnList)) {
            // When StringUtils.isEmpty reports the list empty, the list restarts from this id
            // alone; adding 12 gives "12".
            debitTxnList = "" + transactionId;
        } else {
            // Otherwise the id is joined with a comma; adding 15 to "12" gives "12,15".
            debitTxnList = debitTxnList + "," + transactionId;
        }
    }
}
