/*
 * Holds one account row for the user_account table, mapped by ORMLite annotations, with the
 * primary key doubling as the Gson "accountId" field. Plain accessors carry balances, limits,
 * credit and debit totals, balance-check counters and status flags. A few helpers derive display
 * text: a short type code, the trailing id characters and a bank-qualified name. Two in-memory
 * lists track accounts linked to and unlinked from this one, and neither is written to the
 * database or the parcel. Parcel transport needs writeToParcel and the Parcel constructor to visit
 * fields in exactly the same order, and equality uses only id and userId.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "user_account")
@BackedUp
public class UserAccount extends BaseObject implements Parcelable, Serializable {

    /**
     * Short labels returned by getShortType; TYPE_SHORT_BANK_ACCOUNT is also the fallback for
     * every type not matched there.
     */
    public static final String TYPE_SHORT_BANK_ACCOUNT = "A/C";
    public static final String TYPE_SHORT_CASH = "Cash";
    public static final String TYPE_SHORT_CREDIT_CARD = "CC";
    public static final String TYPE_SHORT_DEBIT_CARD = "DC";

    /**
     * Values stored in type; getDisplayAccountId and the user check in getDisplayName compare
     * TYPE_USER_ACCOUNT exactly, while the card, cash and bank checks ignore case.
     */
    public static final String TYPE_DEBIT_CARD = "debit-card";
    public static final String TYPE_CREDIT_CARD = "credit-card";
    public static final String TYPE_PREPAID_CARD = "prepaid-card";

    public static final String TYPE_BANK_ACCOUNT = "bank";
    public static final String TYPE_MUTUAL_FUND = "mutual-fund";
    public static final String TYPE_INSURANCE = "insurance";
    public static final String TYPE_FIXED_DEPOSIT = "fixed-deposit";
    public static final String TYPE_LOAN = "loan";
    public static final String TYPE_CASH = "cash";
    public static final String TYPE_USER_ACCOUNT = "user";

    public static final String TYPE_INVESTMENT = "investment";

    public static final String TYPE_UNKNOWN = "unknown";

    /**
     * Values for systemLabel; personal is both the Java field default and the database default in
     * its columnDefinition.
     */
    public static final String SYSTEM_LABEL_PERSONAL = "personal";
    public static final String SYSTEM_LABEL_BUSINESS = "business";

    /**
     * Primary key of the table and the JSON accountId; together with userId it decides equals and
     * hashCode, and getDisplayAccountId shows at most its last five characters.
     */
    @SerializedName("accountId")
    @DatabaseField(id = true)
    private String id;

    /**
     * Required column and the second half of the equality key used by equals, hashCode and the
     * list removals.
     */
    @DatabaseField(canBeNull = false, columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "parent_account_id")
    private String parentAccountId;

    @DatabaseField
    private String type;

    @DatabaseField(columnName = "full_account_id")
    private String fullAccountId;

    @DatabaseField(columnName = "nickname")
    private String nickname;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "bank_id")
    private String bankId;

    @DatabaseField(columnName = "bank_name")
    private String bankName;

    @DatabaseField(columnName = "product_name")
    private String productName;

    @DatabaseField(columnName = "starting_balance")
    private double startingBalance = 0.0;

    @DatabaseField(columnName = "current_balance")
    private double currentBalance = 0.0;

    @DatabaseField(columnName = "current_outstanding")
    private double currentOutstanding = 0.0;

    /**
     * canBeNull=false plus a columnDefinition default means the database itself fills 0 when an
     * insert omits the column.
     */
    @DatabaseField(canBeNull = false, columnName = "current_available", columnDefinition = "double default 0")
    private double currentAvailable = 0.0;

    @DatabaseField(canBeNull = false, columnName = "current_total_limit", columnDefinition = "double default 0")
    private double currentTotalLimit = 0.0;

    @DatabaseField(columnName = "total_credit")
    private double totalCredit = 0.0;

    @DatabaseField(columnName = "total_debit")
    private double totalDebit = 0.0;

    @DatabaseField(columnName = "adjusted_credit")
    private double adjustedCredit = 0.0;

    @DatabaseField(columnName = "adjusted_debit")
    private double adjustedDebit = 0.0;

    /**
     * Null until set; canAdjustBalance returns false while it is null, and parceling sends null as
     * 0 and restores it as null.
     */
    @DatabaseField(columnName = "date_current_updated")
    private Date dateCurrentUpdated = null;

    @DatabaseField(columnName = "date_starting_updated")
    private Date dateStartingUpdated = null;

    @DatabaseField
    boolean synced = false;

    /**
     * These boolean columns are package-private, so classes in the same package can read them
     * without the getters.
     */
    @DatabaseField(canBeNull = false, columnName = "dependent", columnDefinition = "boolean default false")
    boolean dependent = false;

    @DatabaseField(canBeNull = false, columnName = "hide", columnDefinition = "boolean not null default false")
    boolean hide = false;

    @DatabaseField(columnName = "date_balance_check_sent")
    private Date dateBalanceCheckSent = null;

    @DatabaseField(columnName = "balance_check_count", canBeNull = false, columnDefinition = "int not null default 0")
    private int balanceCheckCount = 0;

    @DatabaseField(columnName = "consecutive_bcf_count", canBeNull = false, columnDefinition = "int not null default 0")
    private int consecutiveBalanceCheckFailedCount = 0;

    @DatabaseField(columnName = "last_reported_balance", canBeNull = false, columnDefinition = "double not null default 0")
    private double lastReportedBalance = 0.0;

    @DatabaseField(columnName = "date_last_reported")
    private Date dateLastReported = null;

    @DatabaseField(columnName = "user_created", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean userCreated = false;

    // in-memory only, not persisted
    private List<UserAccount> linkedAccounts;

    /**
     * Accounts moved here by removeLinkedAccount; addLinkedAccount takes an account back out. Like
     * linkedAccounts it is not a database field and is not parceled, so it is null on a
     * reconstructed object.
     */
    private List<UserAccount> unlinkedAccounts;

    @DatabaseField(columnName = "hide_account_txns", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean hideAccountTxns = false;

    /**
     * A varchar of at most 32 characters per its column definition, defaulting to personal.
     */
    @DatabaseField(columnName = "system_label", canBeNull = false, columnDefinition = "varchar(32) not null default personal")
    String systemLabel = SYSTEM_LABEL_PERSONAL;

    @DatabaseField(columnName = "account_inactive", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean accountInactive = false;

    @DatabaseField(columnName = "user_delinked_dc", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean userDelinkedDC = false;

    @DatabaseField(columnName = "mobile_verified", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean mobileVerified = false;

    @DatabaseField(columnName = "deleted", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean deleted = false;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows; every field starts at
     * its declared default.
     */
    public UserAccount() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getParentAccountId() {
        return parentAccountId;
    }

    public void setParentAccountId(String parentAccountId) {
        this.parentAccountId = parentAccountId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFullAccountId() {
        return fullAccountId;
    }

    public void setFullAccountId(String fullAccountId) {
        this.fullAccountId = fullAccountId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the text before the first space, the whole name when there is no space, or null when
     * name is null. For example, "Main Savings" gives "Main", and a name starting with a space
     * gives an empty string because indexOf returns 0.
     */
    public String getFirstName() {
        String firstName = name;
        if (firstName != null) {
            int index = firstName.indexOf(" ");
            if (index != -1) {
                firstName = firstName.substring(0, index);
            }
        }
        return firstName;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getStartingBalance() {
        return startingBalance;
    }

    public void setStartingBalance(double startingBalance) {
        this.startingBalance = startingBalance;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(double currentBalance) {
        this.currentBalance = currentBalance;
    }

    public double getCurrentOutstanding() {
        return currentOutstanding;
    }

    public void setCurrentOutstanding(double currentOutstanding) {
        this.currentOutstanding = currentOutstanding;
    }

    public double getCurrentAvailable() {
        return currentAvailable;
    }

    public void setCurrentAvailable(double currentAvailable) {
        this.currentAvailable = currentAvailable;
    }

    public double getCurrentTotalLimit() {
        return currentTotalLimit;
    }

    public void setCurrentTotalLimit(double currentTotalLimit) {
        this.currentTotalLimit = currentTotalLimit;
    }

    public double getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(double totalCredit) {
        this.totalCredit = totalCredit;
    }

    public double getTotalDebit() {
        return totalDebit;
    }

    public void setTotalDebit(double totalDebit) {
        this.totalDebit = totalDebit;
    }

    public double getAdjustedCredit() {
        return adjustedCredit;
    }

    public void setAdjustedCredit(double adjustedCredit) {
        this.adjustedCredit = adjustedCredit;
    }

    public double getAdjustedDebit() {
        return adjustedDebit;
    }

    public void setAdjustedDebit(double adjustedDebit) {
        this.adjustedDebit = adjustedDebit;
    }

    public Date getDateCurrentUpdated() {
        return dateCurrentUpdated;
    }

    public void setDateCurrentUpdated(Date dateCurrentUpdated) {
        this.dateCurrentUpdated = dateCurrentUpdated;
    }

    public Date getDateStartingUpdated() {
        return dateStartingUpdated;
    }

    public void setDateStartingUpdated(Date dateStartingUpdated) {
        this.dateStartingUpdated = dateStartingUpdated;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isDependent() {
        return dependent;
    }

    public void setDependent(boolean dependent) {
        this.dependent = dependent;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public Date getDateBalanceCheckSent() {
        return dateBalanceCheckSent;
    }

    public void setDateBalanceCheckSent(Date dateBalanceCheckSent) {
        this.dateBalanceCheckSent = dateBalanceCheckSent;
    }

    public int getBalanceCheckCount() {
        return balanceCheckCount;
    }

    public void setBalanceCheckCount(int balanceCheckCount) {
        this.balanceCheckCount = balanceCheckCount;
    }

    public int getConsecutiveBalanceCheckFailedCount() {
        return consecutiveBalanceCheckFailedCount;
    }

    public void setConsecutiveBalanceCheckFailedCount(int consecutiveBalanceCheckFailedCount) {
        this.consecutiveBalanceCheckFailedCount = consecutiveBalanceCheckFailedCount;
    }

    public double getLastReportedBalance() {
        return lastReportedBalance;
    }

    public void setLastReportedBalance(double lastReportedBalance) {
        this.lastReportedBalance = lastReportedBalance;
    }

    public Date getDateLastReported() {
        return dateLastReported;
    }

    public void setDateLastReported(Date dateLastReported) {
        this.dateLastReported = dateLastReported;
    }

    public boolean isUserCreated() {
        return userCreated;
    }

    public void setUserCreated(boolean userCreated) {
        this.userCreated = userCreated;
    }

    public boolean isHideAccountTxns() {
        return hideAccountTxns;
    }

    public void setHideAccountTxns(boolean hideAccountTxns) {
        this.hideAccountTxns = hideAccountTxns;
    }

    public String getSystemLabel() {
        return systemLabel;
    }

    public void setSystemLabel(String systemLabel) {
        this.systemLabel = systemLabel;
    }

    public boolean isAccountInactive() {
        return accountInactive;
    }

    public void setAccountInactive(boolean accountInactive) {
        this.accountInactive = accountInactive;
    }

    public boolean isUserDelinkedDC() {
        return userDelinkedDC;
    }

    public void setUserDelinkedDC(boolean userDelinkedDC) {
        this.userDelinkedDC = userDelinkedDC;
    }

    /**
     * User-type accounts show the whole id; any other type shows at most the last five characters.
     * For example, "1234567890" becomes "67890", "123" stays "123", and a null id yields null. The
     * type check is exact, so "USER" is treated like any other type.
     */
    public String getDisplayAccountId() {
        if ((getType() != null) && getType().equals(TYPE_USER_ACCOUNT)) {
            return id;
        } else if (id == null) {
            return null;
        } else if (id.length() > 5) {
            return id.substring(id.length() - 5);
        } else {
            return id;
        }
    }

    @Override
    public int describeContents() {
        // 0 signals that the parcel holds no file descriptors.
        return 0;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(userId);
        out.writeString(parentAccountId);
        out.writeString(fullAccountId);
        out.writeString(type);
        out.writeString(nickname);
        out.writeString(name);
        out.writeString(bankId);
        out.writeString(bankName);
        out.writeString(productName);
        out.writeDouble(startingBalance);
        out.writeDouble(currentBalance);
        out.writeDouble(currentOutstanding);
        out.writeDouble(currentAvailable);
        out.writeDouble(currentTotalLimit);
        out.writeDouble(totalCredit);
        out.writeDouble(totalDebit);
        out.writeDouble(adjustedCredit);
        out.writeDouble(adjustedDebit);
        // A null date is written as 0, and the reader turns any value not above 0 back into null,
        // so a date at or before the epoch also comes back as null.
        out.writeLong(dateCurrentUpdated != null ? dateCurrentUpdated.getTime() : 0);
        out.writeLong(dateStartingUpdated != null ? dateStartingUpdated.getTime() : 0);
        // Booleans go out as the strings true or false and are read back with
        // Boolean.parseBoolean, which yields false for anything but a case-insensitive true,
        // including null.
        out.writeString(Boolean.toString(synced));
        out.writeString(Boolean.toString(dependent));
        out.writeString(Boolean.toString(hide));
        out.writeLong(dateBalanceCheckSent != null ? dateBalanceCheckSent.getTime() : 0);
        out.writeInt(balanceCheckCount);
        out.writeInt(consecutiveBalanceCheckFailedCount);
        out.writeDouble(lastReportedBalance);
        out.writeLong(dateLastReported != null ? dateLastReported.getTime() : 0);
        out.writeString(Boolean.toString(userCreated));
        out.writeString(Boolean.toString(hideAccountTxns));
        out.writeString(systemLabel);
        out.writeString(Boolean.toString(accountInactive));
        out.writeString(Boolean.toString(userDelinkedDC));
        out.writeString(Boolean.toString(mobileVerified));
        out.writeString(Boolean.toString(deleted));
    }

    /**
     * Android builds Parcelable objects through this public static CREATOR; createFromParcel
     * delegates to the package-private Parcel constructor.
     */
    public static final Creator<UserAccount> CREATOR = new Creator<UserAccount>() {
        public UserAccount createFromParcel(Parcel in) {
            UserAccount userAccount = new UserAccount(in);
            return userAccount;
        }

        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch shifts every later
     * read onto the wrong value. Fields that are not parceled, such as linkedAccounts and
     * unlinkedAccounts, keep their initial null.
     */
    UserAccount(Parcel in) {
        id = in.readString();
        userId = in.readString();
        parentAccountId = in.readString();
        fullAccountId = in.readString();
        type = in.readString();
        nickname = in.readString();
        name = in.readString();
        bankId = in.readString();
        bankName = in.readString();
        productName = in.readString();
        startingBalance = in.readDouble();
        currentBalance = in.readDouble();
        currentOutstanding = in.readDouble();
        currentAvailable = in.readDouble();
        currentTotalLimit = in.readDouble();
        totalCredit = in.readDouble();
        totalDebit = in.readDouble();
        adjustedCredit = in.readDouble();
        adjustedDebit = in.readDouble();

        // lVal is reused for each of the four dates, and a 0 written for null maps back to null.
        long lVal = in.readLong();
        dateCurrentUpdated = lVal > 0 ? new Date(lVal) : null;

        lVal = in.readLong();
        dateStartingUpdated = lVal > 0 ? new Date(lVal) : null;

        synced = Boolean.parseBoolean(in.readString());
        dependent = Boolean.parseBoolean(in.readString());
        hide = Boolean.parseBoolean(in.readString());

        lVal = in.readLong();
        dateBalanceCheckSent = lVal > 0 ? new Date(lVal) : null;

        balanceCheckCount = in.readInt();
        consecutiveBalanceCheckFailedCount = in.readInt();
        lastReportedBalance = in.readDouble();
        lVal = in.readLong();
        dateLastReported = lVal > 0 ? new Date(lVal) : null;

        userCreated = Boolean.parseBoolean(in.readString());
        hideAccountTxns = Boolean.parseBoolean(in.readString());
        systemLabel = in.readString();
        accountInactive = Boolean.parseBoolean(in.readString());
        userDelinkedDC = Boolean.parseBoolean(in.readString());
        mobileVerified = Boolean.parseBoolean(in.readString());
        deleted = Boolean.parseBoolean(in.readString());
    }

    @Override
    public boolean equals(Object o) {
        // Two accounts are equal when id and userId both match, with null equal only to null.
        // Balances, type and flags are ignored, so a stale copy equals a fresh one.
        if (this == o) return true;
        if (!(o instanceof UserAccount)) return false;

        UserAccount account = (UserAccount) o;

        if (id != null ? !id.equals(account.id) : account.id != null) return false;
        if (userId != null ? !userId.equals(account.userId) : account.userId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the usual 31 multiplier, so equal objects
        // always hash equally.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Includes linkedAccounts, which prints each linked account through its own toString;
        // unlinkedAccounts and the balance-check fields are left out.
        return "UserAccount{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", parentAccountId='" + parentAccountId + '\'' +
                ", type='" + type + '\'' +
                ", fullAccountId='" + fullAccountId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", name='" + name + '\'' +
                ", bankId='" + bankId + '\'' +
                ", bankName='" + bankName + '\'' +
                ", productName='" + productName + '\'' +
                ", startingBalance=" + startingBalance +
                ", currentBalance=" + currentBalance +
                ", currentOutstanding=" + currentOutstanding +
                ", currentAvailable=" + currentAvailable +
                ", currentTotalLimit=" + currentTotalLimit +
                ", totalCredit=" + totalCredit +
                ", totalDebit=" + totalDebit +
                ", adjustedCredit=" + adjustedCredit +
                ", adjustedDebit=" + adjustedDebit +
                ", dateCurrentUpdated=" + dateCurrentUpdated +
                ", dateStartingUpdated=" + dateStartingUpdated +
                ", synced=" + synced +
                ", dependent=" + dependent +
                ", linkedAccounts=" + linkedAccounts +
                ", hide=" + hide +
                ", userCreated='" + userCreated + '\'' +
                ", hideAccountTxns='" + hideAccountTxns + '\'' +
                ", systemLabel='" + systemLabel + '\'' +
                ", accountInactive='" + accountInactive + '\'' +
                ", userDelinkedDC='" + userDelinkedDC + '\'' +
                ", mobileVerified='" + mobileVerified + '\'' +
                ", deleted='" + deleted + '\'' +
                '}';
    }

    /**
     * Maps credit-card to CC, debit-card to DC and cash to Cash, ignoring case. Every other value
     * maps to A/C, including loan, prepaid-card, unknown and null, since equalsIgnoreCase with a
     * null argument returns false.
     */
    public String getShortType() {
        if (TYPE_CREDIT_CARD.equalsIgnoreCase(type)) {
            return TYPE_SHORT_CREDIT_CARD;
        } else if (TYPE_DEBIT_CARD.equalsIgnoreCase(type)) {
            return TYPE_SHORT_DEBIT_CARD;
        } else if (TYPE_CASH.equalsIgnoreCase(type)) {
            return TYPE_SHORT_CASH;
        } else {
            return TYPE_SHORT_BANK_ACCOUNT;
        }
    }

    /**
     * Creates the list on first use and appends without a duplicate check, so adding the same
     * account twice lists it twice. One matching entry is then dropped from unlinkedAccounts,
     * matched by id and userId through equals.
     */
    public void addLinkedAccount(UserAccount linkedAccount) {
        if (linkedAccounts == null) {
            linkedAccounts = new ArrayList<UserAccount>();
        }
        linkedAccounts.add(linkedAccount);

        if (unlinkedAccounts != null) {
            unlinkedAccounts.remove(linkedAccount);
        }
    }

    /**
     * Returns the live list when present, so changes made through it affect this object; otherwise
     * it returns an immutable empty list that rejects additions.
     */
    public List<UserAccount> getLinkedAccounts() {
        return linkedAccounts != null ? linkedAccounts : Collections.<UserAccount>emptyList();
    }

    /**
     * True only when dateCurrentUpdated is set, DateUtils.isAfterDay accepts the transaction date
     * against it, and DateUtils.isBeforeDay accepts it against that date plus 30 months. When the
     * date is null, the check short-circuits before the transaction is touched; otherwise a null
     * transaction throws NullPointerException at getTxnDate.
     */
    public boolean canAdjustBalance(UserTransaction transaction) {
        return getDateCurrentUpdated() != null && DateUtils.isAfterDay(transaction.getTxnDate(), getDateCurrentUpdated())
                && DateUtils.isBeforeDay(transaction.getTxnDate(), DateUtils.addMonths(getDateCurrentUpdated(), 30));
    }

    /**
     * Does nothing when linkedAccounts was never created, so in that case the account is not
     * recorded as unlinked. Otherwise the account is appended to unlinkedAccounts even if remove
     * found no match, and remove drops only the first equal entry.
     */
    public void removeLinkedAccount(UserAccount linkedAccount) {
        if (linkedAccounts != null) {
            linkedAccounts.remove(linkedAccount);

            if (unlinkedAccounts == null) {
                unlinkedAccounts = new ArrayList<UserAccount>();
            }

            unlinkedAccounts.add(linkedAccount);
        }
    }

    /**
     * Same contract as getLinkedAccounts: it returns the live list, or an immutable empty list
     * when none exists.
     */
    public List<UserAccount> getUnlinkedAccounts() {
        return unlinkedAccounts != null ? unlinkedAccounts : Collections.<UserAccount>emptyList();
    }

    /**
     * Picks a label in one of two modes. A user-type account with a non-empty name shows that
     * name, cut to its first word when the trimmed name ends with last. Other accounts take the
     * given bank's name, else the stored bankName, then name, then Unknown, and append a type code
     * unless the label already mentions bank and the type is bank.
     */
    public String getDisplayName(Bank bank) {
        String bankName = null;
        if (UserAccount.TYPE_USER_ACCOUNT.equals(getType()) && StringUtils.isNotEmpty(name)) {
            // endsWith is case-sensitive, so a name ending in "Last" keeps its full form.
            if (name.trim().endsWith("last")) {
                bankName = getFirstName();
            } else {
                bankName = getName();
            }
        } else {
            // start with bank
            if (bank != null) {
                bankName = bank.getName();
            } else {
                bankName = getBankName();
            }

            if (StringUtils.isEmpty(bankName)) {
                bankName = getName();
            }

            if (StringUtils.isEmpty(bankName)) {
                bankName = "Unknown";
            }

            // The suffix is skipped only when the label contains bank in any case and the type
            // equals bank ignoring case. For example, "Foo Bank" with type bank is returned
            // unchanged, while "Foo" with type credit-card becomes "Foo " followed by the display
            // string for that type.
            if (!(bankName.toLowerCase().contains("bank")) || !UserAccount.TYPE_BANK_ACCOUNT.equalsIgnoreCase(type)) {
                // The display string comes from Utils.getDisplayStr, given the raw type and an
                // empty string as its second argument.
                String shortCode = Utils.getDisplayStr(type, "");
                // With AppConfig.bankPrefixEnabled on, "Bank " goes in front of the code only when
                // neither the label nor the code already contains bank, so the word never appears
                // twice. For example, label "Foo" with code "X" gives "Foo Bank X".
                if (AppConfig.bankPrefixEnabled && !bankName.toLowerCase().contains("bank") && !shortCode.toLowerCase().contains("bank")) {
                    shortCode = "Bank " + shortCode;
                }
                bankName = bankName + " " + shortCode;
            }
        }

        return bankName;
    }
}
