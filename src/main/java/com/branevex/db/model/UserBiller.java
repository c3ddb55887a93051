/*
 * Persists one user's biller link as an ORMLite row that Gson can also map and Android can parcel:
 * account identifiers, a bill-cycle name, start/end/due day and month numbers, amount due and
 * status flags. The date methods read the billCycle string, matching it without case against
 * BILLER_CYCLE display names, and use it to step a Calendar by whole cycles. getNextDueDate and
 * getNextBillingStartDate both go through getNextBillDate. getBillingCycleStartDate seeds from one
 * of them, then uses getBillingCycleMatchEndDate and getBillingCycleMatchStartDate as a pair to
 * find a cycle window. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order.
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
import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = "user_biller")
@BackedUp
public class UserBiller extends BaseObject implements Parcelable, Serializable {

	/**
	 * The database generates this key, and allowGeneratedIdInsert lets a row that already carries
	 * an id be inserted with that value; Gson maps it to the JSON key userBillerId.
	 */
	@SerializedName("userBillerId")
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	int id;
	
	@DatabaseField(columnName = "user_id", canBeNull = false) 
	String userId;

	@DatabaseField(columnName = "biller_id")
	String billerId;

	@DatabaseField(columnName = "biller_name")
	String billerName;

	@DatabaseField(columnName = "nickname")
	String nickname;

	@DatabaseField(columnName = "biller_type_id")
	int billerTypeId;

	@DatabaseField(columnName = "biller_key")
	String billerKey;

	@DatabaseField(columnName = "biller_account_id")
	private String billerAccountId;

	@DatabaseField(columnName = "biller_alt_account_id")
	private String billerAltAccountId;

	@DatabaseField(columnName = "biller_account_id1")
	private String billerAccountId1;

	@DatabaseField(columnName = "biller_account_id2")
	private String billerAccountId2;

	@DatabaseField(columnName = "account_id")
	private String accountId;

	/**
	 * Cycle name compared case-insensitively with BILLER_CYCLE display names. The column defaults
	 * to 'Monthly', but the Java field starts null. A null or unmatched name makes the date
	 * methods apply no cycle shift, while getDueDateTolerance treats it as Monthly.
	 */
	@DatabaseField(columnName = "bill_cycle", columnDefinition = "varchar(16) not null default 'Monthly'", canBeNull = false) 
	String billCycle;

	/**
	 * Month and day numbers are read by getNextBillDate. For Annually the month is a Calendar
	 * month index (0 = January). For Bi-Monthly, Quarterly and Half-Yearly it is an offset inside
	 * the interval (0 to interval-1). A start day above 0 picks the first seeding path in
	 * getBillingCycleStartDate.
	 */
	@DatabaseField(columnName = "cycle_start_month", columnDefinition = "int not null default 0", canBeNull = false) 
	private int cycleStartMonth = 0;

	@DatabaseField(columnName = "cycle_start_day", columnDefinition = "int not null default 0", canBeNull = false) 
	private int cycleStartDay = 0;

	@DatabaseField(columnName = "cycle_end_month", columnDefinition = "int not null default 0", canBeNull = false) 
	private int cycleEndMonth = 0;

	@DatabaseField(columnName = "cycle_end_day", columnDefinition = "int not null default 0", canBeNull = false) 
	private int cycleEndDay = 0;

	/**
	 * Same encoding as the cycle start month; for Weekly, getNextBillDate compares dueDay with
	 * Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday) instead of a day of month.
	 */
	@DatabaseField(columnName = "due_month", columnDefinition = "int not null default 0", canBeNull = false) 
	private int dueMonth = 0;

	@DatabaseField(columnName = "due_day", columnDefinition = "int not null default 0", canBeNull = false) 
	private int dueDay = 0;

	@DatabaseField(columnName = "amount_due", columnDefinition = "double not null default 0", canBeNull = false) 
	private double amountDue = 0.0;
	
	/**
	 * Holds one of SYSTEM_LABEL_PERSONAL or SYSTEM_LABEL_BUSINESS; the Java default and the column
	 * default are both "personal".
	 */
	@DatabaseField(columnName = "system_label", columnDefinition = "varchar(32) not null default 'personal'", canBeNull = false)
	String systemLabel = SYSTEM_LABEL_PERSONAL;

	@DatabaseField(columnName = "user_created", columnDefinition = "boolean not null default false", canBeNull = false)
	boolean userCreated = false;

	@DatabaseField(columnName = "auto_paid", columnDefinition = "boolean not null default false", canBeNull = false)
	private boolean autoPaid;

	/**
	 * Defaults to true both in Java and in the column definition, unlike the other flags.
	 */
	@DatabaseField(columnName = "auto_gen_bill", columnDefinition = "boolean not null default true", canBeNull = false)
	private boolean autoGenerateBill = true;

	@DatabaseField(columnName = "auto_paying_account_id")
	private String autoPayingUserAccountId;
	
	@DatabaseField(columnName = "active", columnDefinition = "boolean not null default true", canBeNull = false)
	private boolean active = true;	
	
	/**
	 * No column name is given, so ORMLite names the column after the field.
	 */
	@DatabaseField
	boolean synced = false;

	/**
	 * Set when the object is built; a parcel round trip turns a null date into 0 and back into
	 * null.
	 */
	@DatabaseField(columnName = "date_created")
	Date dateCreated = new Date();

	@DatabaseField(columnName = "date_modified")
	Date dateModified = new Date();

	public static final String SYSTEM_LABEL_BUSINESS = "business";
	public static final String SYSTEM_LABEL_PERSONAL = "personal";
	
	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows.
	 */
	public UserBiller(){

	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change to one side without
	 * the other shifts every later value. Booleans travel as strings, so any string other than
	 * "true" (ignoring case) reads back as false.
	 */
	UserBiller(Parcel in) {
		id = in.readInt();
		userId = in.readString();
		billerId = in.readString();
		billerName = in.readString();
		nickname = in.readString();
		billerTypeId = in.readInt();
		billerKey = in.readString();
		billerAccountId = in.readString();
		billerAltAccountId = in.readString();
		billerAccountId1 = in.readString();
		billerAccountId2 = in.readString();		
		accountId = in.readString();
		billCycle = in.readString();
		cycleStartMonth = in.readInt();
		cycleStartDay = in.readInt();
		cycleEndMonth = in.readInt();
		cycleEndDay = in.readInt();
		dueMonth = in.readInt();
		dueDay = in.readInt();
		amountDue = in.readDouble();
		systemLabel = in.readString();
		userCreated = Boolean.parseBoolean(in.readString());
		autoPaid = Boolean.parseBoolean(in.readString());
		autoPayingUserAccountId = in.readString();
		active = Boolean.parseBoolean(in.readString());
		synced = Boolean.parseBoolean(in.readString());
		long millis = in.readLong();
		// writeToParcel stores 0 for a null date, so any non-positive value is turned back into
		// null here.
		dateCreated =  millis > 0 ? new Date(millis) : null;
		millis = in.readLong();
		dateModified =  millis > 0 ? new Date(millis) : null;			
		// autoGenerateBill is the last value in both this reader and writeToParcel; new fields
		// must be appended in the same position on both sides.
		autoGenerateBill = Boolean.parseBoolean(in.readString());
		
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getBillerTypeId() {
		return billerTypeId;
	}

	public void setBillerTypeId(int billerTypeId) {
		this.billerTypeId = billerTypeId;
	}

	public String getBillerKey() {
		return billerKey;
	}

	public void setBillerKey(String billerKey) {
		this.billerKey = billerKey;
	}

	public String getBillerAccountId() {
		return billerAccountId;
	}

	public void setBillerAccountId(String billerAccountId) {
		this.billerAccountId = billerAccountId;
	}

	public String getBillerAltAccountId() {
		return billerAltAccountId;
	}

	public void setBillerAltAccountId(String billerAltAccountId) {
		this.billerAltAccountId = billerAltAccountId;
	}

	public String getBillerAccountId1() {
		return billerAccountId1;
	}

	public void setBillerAccountId1(String billerAccountId1) {
		this.billerAccountId1 = billerAccountId1;
	}

	public String getBillerAccountId2() {
		return billerAccountId2;
	}

	public void setBillerAccountId2(String billerAccountId2) {
		this.billerAccountId2 = billerAccountId2;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getBillCycle() {
		return billCycle;
	}

	public void setBillCycle(String billCycle) {
		this.billCycle = billCycle;
	}

	public int getCycleStartMonth() {
		return cycleStartMonth;
	}

	public void setCycleStartMonth(int cycleStartMonth) {
		this.cycleStartMonth = cycleStartMonth;
	}

	public int getCycleEndMonth() {
		return cycleEndMonth;
	}

	public void setCycleEndMonth(int cycleEndMonth) {
		this.cycleEndMonth = cycleEndMonth;
	}

	public int getCycleStartDay() {
		return cycleStartDay;
	}

	public void setCycleStartDay(int cycleStartDay) {
		this.cycleStartDay = cycleStartDay;
	}

	public int getCycleEndDay() {
		return cycleEndDay;
	}

	public void setCycleEndDay(int cycleEndDay) {
		this.cycleEndDay = cycleEndDay;
	}

	public int getDueMonth() {
		return dueMonth;
	}

	public void setDueMonth(int dueMonth) {
		this.dueMonth = dueMonth;
	}

	public int getDueDay() {
		return dueDay;
	}

	public void setDueDay(int dueDay) {
		this.dueDay = dueDay;
	}

	public double getAmountDue() {
		return amountDue;
	}

	public void setAmountDue(double amountDue) {
		this.amountDue = amountDue;
	}

	public String getSystemLabel() {
		return systemLabel;
	}

	public void setSystemLabel(String systemLabel) {
		this.systemLabel = systemLabel;
	}

	public boolean isUserCreated() {
		return userCreated;
	}

	public void setUserCreated(boolean userCreated) {
		this.userCreated = userCreated;
	}

	public boolean isAutoPaid() {
		return autoPaid;
	}

	public void setAutoPaid(boolean autoPaid) {
		this.autoPaid = autoPaid;
	}

	public String getAutoPayingUserAccountId() {
		return autoPayingUserAccountId;
	}

	public void setAutoPayingUserAccountId(String autoPayingUserAccountId) {
		this.autoPayingUserAccountId = autoPayingUserAccountId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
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

	public boolean isAutoGenerateBill() {
		return autoGenerateBill;
	}

	public void setAutoGenerateBill(boolean autoGenerateBill) {
		this.autoGenerateBill = autoGenerateBill;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(userId);
		dest.writeString(billerId);
		dest.writeString(billerName);
		dest.writeString(nickname);
		dest.writeInt(billerTypeId);
		dest.writeString(billerKey);
		dest.writeString(billerAccountId);
		dest.writeString(billerAltAccountId);
		dest.writeString(billerAccountId1);
		dest.writeString(billerAccountId2);
		dest.writeString(accountId);
		dest.writeString(billCycle);
		dest.writeInt(cycleStartMonth);
		dest.writeInt(cycleStartDay);
		dest.writeInt(cycleEndMonth);
		dest.writeInt(cycleEndDay);
		dest.writeInt(dueMonth);
		dest.writeInt(dueDay);
		dest.writeDouble(amountDue);
		dest.writeString(systemLabel);
		dest.writeString(Boolean.toString(userCreated));
		dest.writeString(Boolean.toString(autoPaid));
		dest.writeString(autoPayingUserAccountId);
		dest.writeString(Boolean.toString(active));
		dest.writeString(Boolean.toString(synced));
		// A null date is written as 0, which the Parcel constructor maps back to null.
		dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
		dest.writeLong(dateModified != null ? dateModified.getTime() : 0);
		dest.writeString(Boolean.toString(autoGenerateBill));		
	}

	/**
	 * Android looks up this static field, named CREATOR, to rebuild UserBiller objects from a
	 * Parcel.
	 */
	public static final Creator<UserBiller> CREATOR = new Creator<UserBiller>() {
		@Override
		public UserBiller createFromParcel(Parcel in) {
			return new UserBiller(in);
		}

		@Override
		public UserBiller[] newArray(int size) {
			return new UserBiller[size];
		}
	};
	
	/**
	 * Identity rests only on userId, billerId, billerKey, billerAccountId and billerAltAccountId.
	 * The generated id, names, cycle data, amounts and flags are ignored, so two rows with
	 * different ids but the same keys compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof UserBiller))
			return false;
		UserBiller userBiller = (UserBiller) o;
		if (billerKey != null ? !billerKey.equals(userBiller.billerKey)
				: userBiller.billerKey != null) {
			return false;
		}
		if (billerAccountId != null ? !billerAccountId
				.equals(userBiller.billerAccountId)
				: userBiller.billerAccountId != null) {
			return false;
		}
		if (billerAltAccountId != null ? !billerAltAccountId
				.equals(userBiller.billerAltAccountId)
				: userBiller.billerAltAccountId != null) {
			return false;
		}
		if (billerId != null ? !billerId.equals(userBiller.billerId)
				: userBiller.billerId != null) {
			return false;
		}
		if (userId != null ? !userId.equals(userBiller.userId)
				: userBiller.userId != null) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Hashes userId, billerId, billerAccountId and billerAltAccountId, all of which equals
		// also compares, so equal objects always get equal hashes. Null fields count as 0, so an
		// object with all four null hashes to 0.
		int result1 = userId != null ? userId.hashCode() : 0;
		result1 = 31 * result1 + (billerId != null ? billerId.hashCode() : 0);
		result1 = 31
				* result1
				+ (billerAccountId != null ? billerAccountId.hashCode() : 0);
		result1 = 31 * result1
				+ (billerAltAccountId != null ? billerAltAccountId.hashCode() : 0);
		return result1;
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("UserBiller{");
		sb.append("id=").append(id);
		sb.append(", userId='").append(userId).append('\'');
		sb.append(", billerId='").append(billerId).append('\'');
		sb.append(", billerName='").append(billerName).append('\'');
		sb.append(", nickname='").append(nickname).append('\'');
		sb.append(", billerTypeId=").append(billerTypeId);
		sb.append(", billerKey='").append(billerKey).append('\'');
		sb.append(", billerAccountId='").append(billerAccountId).append('\'');
		sb.append(", billerAltAccountId='").append(billerAltAccountId).append('\'');
		sb.append(", billerAccountId1='").append(billerAccountId1).append('\'');
		sb.append(", billerAccountId2='").append(billerAccountId2).append('\'');
		sb.append(", accountId='").append(accountId).append('\'');
		sb.append(", billCycle='").append(billCycle).append('\'');
		sb.append(", cycleStartMonth=").append(cycleStartMonth);
		sb.append(", cycleEndMonth=").append(cycleEndMonth);
		sb.append(", cycleStartDay=").append(cycleStartDay);
		sb.append(", cycleEndDay=").append(cycleEndDay);
		sb.append(", dueMonth=").append(dueMonth);
		sb.append(", dueDay=").append(dueDay);
		sb.append(", amountDue=").append(amountDue);
		sb.append(", systemLabel='").append(systemLabel).append('\'');
		sb.append(", userCreated=").append(userCreated);
		sb.append(", autoPaid=").append(autoPaid);
		sb.append(", autoGenerateBill=").append(autoGenerateBill);
		sb.append(", autoPayingUserAccountId='").append(autoPayingUserAccountId).append('\'');
		sb.append(", active=").append(active);
		sb.append(", synced=").append(synced);
		sb.append(", dateCreated=").append(dateCreated);
		sb.append(", dateModified=").append(dateModified);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Returns nickname when StringUtils reports it non-empty; otherwise returns billerName, which
	 * may itself be null.
	 */
	public String getDisplayName() {
		return StringUtils.isNotEmpty(nickname) ? nickname : billerName;
	}

	/**
	 * Last day of the cycle that starts on transactionDate: one day back, then one cycle forward,
	 * passed through DateUtils.endOfDay. Monthly 10 Mar gives 9 Apr. Weekly and unrecognised
	 * cycles get no cycle shift, only the previous day.
	 */
	public Date getBillingCycleMatchEndDate(Date transactionDate) {
		// A null transactionDate yields null rather than a date.
		if ( transactionDate != null ) {
			Calendar billCycleCal = Calendar.getInstance();
			billCycleCal.setTime(transactionDate);
			billCycleCal.add(Calendar.DATE, -1);
			if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase
					(billCycle)){
				billCycleCal.add(Calendar.MONTH, 3);
			} else if (BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase
					(billCycle)){
				billCycleCal.add(Calendar.MONTH, 2);
			} else if (BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase
					(billCycle)){
				billCycleCal.add(Calendar.MONTH, 6);
			} else if (BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase
					(billCycle)){
				billCycleCal.add(Calendar.YEAR, 1);
			} else if (BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase
					(billCycle)){
				billCycleCal.add(Calendar.MONTH, 1);
			}
			return DateUtils.endOfDay(billCycleCal.getTime());
		}
		else {
			return null;
		}
	}

	/**
	 * Inverse of getBillingCycleMatchEndDate: one day forward, one cycle back, then
	 * DateUtils.startOfDay. Monthly 9 Apr gives 10 Mar.
	 */
	public Date getBillingCycleMatchStartDate(Date transactionDate) {
		// A null transactionDate yields null.
		if ( transactionDate != null ) {
			Calendar billCycleCal = Calendar.getInstance();
			billCycleCal.setTime(transactionDate);
			billCycleCal.add(Calendar.DATE, 1);
			if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(billCycle)){
				billCycleCal.add(Calendar.MONTH, -3);
			} else if (BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)){
				billCycleCal.add(Calendar.MONTH, -2);
			} else if (BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(billCycle)){
				billCycleCal.add(Calendar.MONTH, -6);
			} else if (BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)){
				billCycleCal.add(Calendar.YEAR, -1);
			} else if (BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(billCycle)){
				billCycleCal.add(Calendar.MONTH, -1);
			}
			return DateUtils.startOfDay(billCycleCal.getTime());
		} else {
			return null;
		}
	}

	/**
	 * Finds the start of the cycle that contains startDate, or null when startDate is null. A seed
	 * cycle start is moved back whole cycles until it is not after startDate. Its match end is
	 * then moved forward whole cycles until startDate is not after it, and that end is turned back
	 * into its start. For Weekly or an unrecognised cycle, both loops stop on their first pass, so
	 * only the seed's own day is used.
	 */
	public Date getBillingCycleStartDate(Date startDate) {
		if ( startDate != null ) {
			Date date = null;
			Calendar billCycleCal = Calendar.getInstance();

			// A. Locate initial bill start date
			if (cycleStartDay > 0) {
				// A configured cycle start day is projected to its next occurrence from the
				// reference date.
				date = getNextBillingStartDate();
			}
			else {
				// Without a start day, the seed is derived from the next due date: 21 days back,
				// plus one day, minus one cycle. Monthly due 15 May gives 24 Apr, then 25 Apr,
				// then 25 Mar.
				billCycleCal.setTime(getNextDueDate());
				billCycleCal.add(Calendar.DATE, -21);
				billCycleCal.add(Calendar.DATE , 1 );
				if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, -3);
				} else if (BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, -2);
				} else if (BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, -6);
				} else if (BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.YEAR, -1);
				} else if (BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, -1);
				}
				date = billCycleCal.getTime();
			}

			// B. Locate the matching bill start date corresponding to the startDate
			while ( DateUtils.isBeforeDay( startDate, date ) ) {
				// NOT in the correct billing cycle. Need to go back to find the correct billcycle
				billCycleCal.setTime(date);
				if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, -3);
				} else if (BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, -2);
				} else if (BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, -6);
				} else if (BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.YEAR, -1);
				} else if (BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, -1);
				} else {
					// An unrecognised cycle cannot be stepped, so the loop is left to avoid
					// spinning forever.
					break;
				}
				date = billCycleCal.getTime();
			}

			// For month-based cycles "date" is now less than or equal to "startDate"
			// Move forward to get the matching bill start date corresponding to the startDate
			Date matchEndDate = getBillingCycleMatchEndDate(date);
			// Monthly example: seed 25 Mar and startDate 2 Jun give a match end of 24 Apr. That
			// end advances to 24 May, then to 24 Jun, where 2 Jun is no longer after it. The match
			// start of 24 Jun is 25 May.
			while ( DateUtils.isAfterDay(startDate, matchEndDate ) )  {
				// NOT in the correct billing cycle. Need to go forward to find the correct billcycle
				billCycleCal.setTime(matchEndDate);
				if (BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, 3);
				} else if (BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, 2);
				} else if (BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, 6);
				} else if (BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.YEAR, 1);
				} else if (BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase
						(billCycle)){
					billCycleCal.add(Calendar.MONTH, 1);
				} else {
					// Same guard as the backward loop: no recognised cycle means no forward step.
					break;
				}
				matchEndDate = billCycleCal.getTime();
			}
			return getBillingCycleMatchStartDate(matchEndDate);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first due date on or after date, at DateUtils.endOfDay; a null date falls back
	 * to getNextDueDate() from the reference date. Under the default lenient Calendar, a dueDay
	 * past the month's length rolls into the following month.
	 */
	public Date getNextDueDate(Date date) {
		Date nextDueDate = getNextDueDate();

		if ( date != null ) {
			Calendar today = Calendar.getInstance();
			today.setTime(date);
			int currentMonth = today.get(Calendar.MONTH);
			int currentDay = today.get(Calendar.DAY_OF_MONTH);

			// The day is fixed before the month is moved, so every branch below keeps dueDay.
			today.set(Calendar.DAY_OF_MONTH, dueDay);

			if ( BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(
					billCycle) || BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(
					billCycle) || BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(
					billCycle)){
				int interval = 3;
				if ( BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(
						billCycle))
					interval = 2;
				else if ( BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(
						billCycle)){
					interval = 6;
				}
				// count is the month's position inside its interval. Quarterly example: 20 Aug
				// (month 7), dueMonth 1, dueDay 5 gives count 1. Since 5 is before 20, the date
				// moves 3-1+1 = 3 months from 5 Aug to 5 Nov. On 2 Aug it stays at 5 Aug.
				int count = currentMonth%interval;
				if ( dueMonth < count || (dueMonth == count && dueDay < currentDay)){
					today.add(Calendar.MONTH, interval - count + dueMonth);
				} else {
					today.add(Calendar.MONTH, dueMonth - count);
				}
			} else if ( BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(
					billCycle) ) {
				today.set(Calendar.MONTH, dueMonth);
				// An annual due date already passed this year moves to the next year.
				if ( dueMonth < currentMonth || ( dueMonth == currentMonth && dueDay < currentDay )){
					today.add(Calendar.YEAR, 1);
				}
			} else if ( BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(
					billCycle) ){
				// Weekly and unrecognised cycles have no branch here, so they keep dueDay within
				// date's own month.
				if ( dueDay < currentDay ){
					today.add(Calendar.MONTH, 1);
				}
			}
			nextDueDate = DateUtils.endOfDay(today.getTime());
		}
		return nextDueDate;
	}

	public Date getNextDueDate(){
		return getNextBillDate(dueDay, dueMonth);
	}

	public Date getNextBillingStartDate() {
		return getNextBillDate(cycleStartDay, cycleStartMonth);
	}

	/**
	 * Projects a day and month to their next occurrence after the reference date from
	 * DateUtils.startOfDay(null). For an unrecognised cycle, that reference date is returned
	 * unchanged.
	 */
	private Date getNextBillDate(int day, int month){
		int currentMonth, currentYear, currentDay, dayMonth;
		int monthVar = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DateUtils.startOfDay(null));

		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		// currentDay is the weekday (1 = Sunday), while dayMonth is the day of the month; only the
		// Weekly branch uses the weekday.
		currentDay = calendar.get(Calendar.DAY_OF_WEEK);
		dayMonth = calendar.get(Calendar.DAY_OF_MONTH);

		if ( BILLER_CYCLE.WEEKLY.getDisplayName().equalsIgnoreCase(
				billCycle)){
			// The day is moved forward to the wanted weekday; the same weekday adds nothing.
			// Thursday (5) to Monday (2) adds 7+2-5 = 4 days.
			if ( currentDay > day ){
				monthVar = 7 + day - currentDay;
			} else if ( currentDay < day ){
				monthVar = day - currentDay;
			}
			calendar.add(Calendar.DATE, monthVar);
		} else if ( BILLER_CYCLE.MONTHLY.getDisplayName().equalsIgnoreCase(
				billCycle)){
			// A day already passed moves to next month; in December monthVar stays 0 and the year
			// is bumped, so 20 Dec with day 5 gives 5 Jan of the next year.
			if ( dayMonth > day ){
				if ( currentMonth < 11 ) {
					monthVar = currentMonth + 1;
				} else {
					currentYear++;
				}
			} else {
				monthVar = currentMonth;
			}
			calendar.set(Calendar.YEAR, currentYear);
			calendar.set(Calendar.MONTH, monthVar);
			calendar.set(Calendar.DATE, day);

		} else if ( BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(
				billCycle) || BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(
				billCycle) || BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(
				billCycle)){
			int interval = 3;
			if ( BILLER_CYCLE.BI_MONTHLY.getDisplayName().equalsIgnoreCase(
					billCycle))
				interval = 2;
			else if ( BILLER_CYCLE.HALF_YEARLY.getDisplayName().equalsIgnoreCase(
					billCycle))
				interval = 6;
			// monthVar is how many months ahead the wanted offset lies in the interval; a match on
			// the same offset moves a whole interval only if the day has already passed. Quarterly
			// example: reference 20 Aug (month 7), month 0, day 10 gives count 1 and monthVar 2,
			// so the result is 10 Oct.
			int count = currentMonth%interval;
			if ( count > month ){
				monthVar = month + interval - count;
			} else if ( count < month ){
				monthVar = month - count;
			} else if (dayMonth > day) {
				monthVar = interval;
			}
			// Converts months ahead into an absolute month and wraps past December. Reference
			// November (10) with monthVar 2 becomes January of the next year.
			if ( currentMonth + monthVar >= 12 ){
				currentYear++;
				monthVar = currentMonth + monthVar - 12;
			} else
				monthVar = currentMonth + monthVar;
			calendar.set(Calendar.YEAR, currentYear);
			calendar.set(Calendar.MONTH, monthVar);
			calendar.set(Calendar.DATE, day);
		} else if ( BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(
				billCycle)){
			// An annual date that is earlier in the year, or earlier the same month, moves to next
			// year.
			if ( currentMonth > month || ( currentMonth == month && dayMonth > day))
				currentYear++;
			calendar.set(Calendar.YEAR, currentYear);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DATE, day);
		}

		return calendar.getTime();
	}
	
	/**
	 * Returns a count that grows with cycle length: 2 for Weekly, up to 90 for Annually.
	 * getBillerCycleByName never returns null and the switch covers all six constants, so the
	 * initial 0 is never the result.
	 */
	public int getDueDateTolerance(){
		int tolerance = 0;
		BILLER_CYCLE cycle = BILLER_CYCLE.getBillerCycleByName(billCycle);
		switch ( cycle ) {
			case WEEKLY:
				tolerance = 2;
				break;
			case MONTHLY:
				tolerance = 10;
				break;
			case BI_MONTHLY:
				tolerance = 20;
				break;
			case QUARTERLY:
				tolerance = 30;
				break;
			case HALF_YEARLY:
				tolerance = 60;
				break;
			case ANNUALLY:
				tolerance = 90;
				break;
		}
		return tolerance;
	}

	/**
	 * Each display name is the text stored in billCycle and matched case-insensitively by the date
	 * methods.
	 */
	public enum BILLER_CYCLE
	{
		WEEKLY ("Weekly"),
		MONTHLY ("Monthly"),
		BI_MONTHLY ("Bi-Monthly"),
		QUARTERLY ("Quarterly"),
		HALF_YEARLY ("Half-Yearly"),
		ANNUALLY ("Annually");

		private String displayName;

		BILLER_CYCLE(String displayName)
		{
			this.displayName = displayName;
		}

		public final String getDisplayName()
		{
			return displayName;
		}

		// Unknown or empty names fall back to MONTHLY
		public static BILLER_CYCLE getBillerCycleByName(String text)
		{
			if ( StringUtils.isNotEmpty(text) )
			{
				if ( text.equalsIgnoreCase(WEEKLY.displayName) )
				{
					return WEEKLY;
				}
				else if ( text.equalsIgnoreCase(MONTHLY.displayName) )
				{
					return MONTHLY;
				}
				else if ( text.equalsIgnoreCase(BI_MONTHLY.displayName) )
				{
					return BI_MONTHLY;
				}
				else if ( text.equalsIgnoreCase(QUARTERLY.displayName) )
				{
					return QUARTERLY;
				}
				else if ( text.equalsIgnoreCase(HALF_YEARLY.displayName) )
				{
					return HALF_YEARLY;
				}
				else if ( text.equalsIgnoreCase(ANNUALLY.displayName) )
				{
					return ANNUALLY;
				}
			}
			return MONTHLY;
		}
	}

}
