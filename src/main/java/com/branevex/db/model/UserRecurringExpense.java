/*
 * Models one user's recurring expense in three forms: a row in the user_recurring_expense table,
 * an object Gson reads and writes, and an Android Parcelable. All three constructors first set the
 * same defaults: monthly, due at end of period, zero amount, fresh dates and not synced. The
 * Parcel constructor then overwrites every persisted field, in the exact order writeToParcel
 * writes them. equals and hashCode look only at the descriptive fields, so the id, the dates and
 * the sync flags play no part in identity. The display helpers and getCurrentDueDate turn the
 * integer frequency and dueOnDay codes into labels and into a due date for the period that
 * contains now.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName="user_recurring_expense")
@BackedUp
public class UserRecurringExpense extends BaseObject  implements Parcelable, Serializable{

	public static final String TYPE_CUSTOM = "custom";
	
	/**
	 * String codes for the type column. The constructor that takes a type accepts any string, so
	 * nothing here limits type to these values.
	 */
	public static final String TYPE_DEFAULT_RENT = "rent";
	public static final String TYPE_DEFAULT_MILK = "milk";
	public static final String TYPE_DEFAULT_MAID = "maid";
	public static final String TYPE_DEFAULT_COOK = "cook";
	public static final String TYPE_DEFAULT_DRIVER = "driver";
	public static final String TYPE_DEFAULT_NANNY = "nanny";
	public static final String TYPE_DEFAULT_CABLE = "cable";
	public static final String TYPE_DEFAULT_NEWSPAPER = "newspaper";
	public static final String TYPE_DEFAULT_MAINTENANCE = "maintenance";
	
	/**
	 * Codes stored in frequency. getFrequencyDisplay and getCurrentDueDate handle any other value
	 * as if it were FREQUENCY_MONTHLY.
	 */
	public static final int FREQUENCY_WEEKLY = 1;
	public static final int FREQUENCY_MONTHLY = 2;
	public static final int FREQUENCY_QUARTERLY = 3;
	public static final int FREQUENCY_YEARLY =4 ;
	
	/**
	 * Codes stored in dueOnDay, used as a position within the period rather than as a calendar
	 * day. getCurrentDueDate treats unknown codes as end of period, while getDueOnDayDisplay
	 * labels them middle.
	 */
	public static final int DUE_ON_END_OF_PERIOD = -1;
	public static final int DUE_ON_BEG_OF_PERIOD = 0;
	public static final int DUE_ON_MID_OF_PERIOD = 1;
	
	/**
	 * ORMLite generates the id on insert, and allowGeneratedIdInsert also lets a row be inserted
	 * with an id already set. Gson reads and writes this field under the name recurringExpenseId.
	 */
	@DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
	@SerializedName("recurringExpenseId")
	int id;
	
	@DatabaseField(columnName = "user_id")
	String userId;
	
	@DatabaseField
	String type; 
	
	@DatabaseField
	String category; 
	
	@DatabaseField(columnName = "sub_category")
	String subCategory; 
	
	/**
	 * The column default is built from FREQUENCY_MONTHLY, so the DDL reads int default 2, the same
	 * value the constructors assign.
	 */
	@DatabaseField (canBeNull=false, columnDefinition="int default " + FREQUENCY_MONTHLY)
	int frequency;
	
	@DatabaseField(columnName = "payment_type")
	String paymentType;
	
	@DatabaseField(columnName = "receiver_name")
	String receiverName;
	
	@DatabaseField (canBeNull=false, columnDefinition = "double default 0")
	double amount;
	
	/**
	 * The column default is DUE_ON_END_OF_PERIOD, so the DDL reads int default -1, matching the
	 * constructors.
	 */
	@DatabaseField (canBeNull=false, columnDefinition="int default " + DUE_ON_END_OF_PERIOD)
	int dueOnDay;
	
	@DatabaseField(columnName ="last_processed_due_date")
	Date lastProcessedDueDate;
	
	@DatabaseField(columnName ="due_date")
	Date dueDate;
	
	@DatabaseField(columnName ="date_created")
	Date dateCreated;

	@DatabaseField(columnName ="date_modified")
	Date dateModified;
	
	@DatabaseField 
	boolean synced;

	/**
	 * Has no DatabaseField and is neither parcelled nor compared, so it never reaches the table or
	 * a Parcel. Java serialisation still includes it because it is not transient.
	 */
	boolean save;
	
	/**
	 * The same default block appears in all three constructors, so a changed default must be
	 * changed in each of them.
	 */
	public UserRecurringExpense() {
		amount = 0;
		dueOnDay = DUE_ON_END_OF_PERIOD;
		frequency =  FREQUENCY_MONTHLY;
		lastProcessedDueDate = new Date();
		dueDate = new Date();
		dateCreated = new Date();
		dateModified = new Date();
		synced = false;

	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
	 * only one side shifts every later read. The defaults set first are all overwritten here
	 * except save.
	 */
	UserRecurringExpense(Parcel in) {
		amount = 0;
		dueOnDay = DUE_ON_END_OF_PERIOD;
		frequency =  FREQUENCY_MONTHLY;
		lastProcessedDueDate = new Date();
		dueDate = new Date();
		dateCreated = new Date();
		dateModified = new Date();
		synced = false;
		
		this.id = in.readInt();
		this.userId = in.readString();
	    this.type = in.readString();
	    this.category = in.readString();
		this.subCategory = in.readString();
	    this.frequency = in.readInt();
		this.paymentType = in.readString();
	    this.receiverName = in.readString();
	    this.amount = in.readDouble();
	    this.dueOnDay = in.readInt();
	    long lastProcessedTime = in.readLong();
	    // A time of 0 or less comes back as null, so a null date, which is written as 0,
	    // round-trips as null. A date at or before the epoch also comes back as null.
	    this.lastProcessedDueDate = lastProcessedTime > 0 ? new Date(lastProcessedTime) : null;
	    long dueDateTime = in.readLong();
	    this.dueDate = dueDateTime > 0 ? new Date(dueDateTime) : null;
	    long dateCreatedTime = in.readLong();
	    this.dateCreated = dateCreatedTime > 0 ? new Date(dateCreatedTime) : null;    
	    long dateModifiedTime = in.readLong();
	    this.dateModified = dateModifiedTime > 0 ? new Date(dateModifiedTime) : null;
	    // synced travels as the text true or false. parseBoolean returns false for any other text,
	    // including null.
	    this.synced = Boolean.parseBoolean(in.readString());
	    
	}
	
	/**
	 * Sets the defaults, then overwrites six fields from the arguments. userId, subCategory and
	 * paymentType stay null, and frequency and dueOnDay are not range-checked.
	 */
	public UserRecurringExpense(String receiverName, String category, double amount, int frequency, int dueOnDay, String type) {
		this.amount = 0;
		this.dueOnDay = DUE_ON_END_OF_PERIOD;
		this.frequency =  FREQUENCY_MONTHLY;
		lastProcessedDueDate = new Date();
		dueDate = new Date();
		dateCreated = new Date();
		dateModified = new Date();
		synced = false;
		
		this.receiverName = receiverName;
		this.category = category;
		this.amount = amount;
		this.frequency = frequency;
		this.dueOnDay = dueOnDay;
		this.type = type;
		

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getDueOnDay() {
		return dueOnDay;
	}

	public void setDueOnDay(int dueOnDay) {
		this.dueOnDay = dueOnDay;
	}

	public Date getLastProcessedDueDate() {
		return lastProcessedDueDate;
	}

	public void setLastProcessedDueDate(Date lastProcessedDueDate) {
		this.lastProcessedDueDate = lastProcessedDueDate;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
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

	public boolean isSave() {
		return save;
	}

	public void setSave(boolean save) {
		this.save = save;
	}
	
	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The parcel layout is id, userId, type, category, subCategory, frequency, paymentType,
	 * receiverName, amount, dueOnDay, four dates as longs, then synced as text. The Parcel
	 * constructor depends on this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(userId);
		dest.writeString(type);
		dest.writeString(category);
		dest.writeString(subCategory);
		dest.writeInt(frequency);
		dest.writeString(paymentType);
		dest.writeString(receiverName);
		dest.writeDouble(amount);
		dest.writeInt(dueOnDay);
		// A null date is written as 0 so that the reader can map it back to null.
		dest.writeLong(lastProcessedDueDate != null ? lastProcessedDueDate.getTime() : 0);
		dest.writeLong(dueDate != null ? dueDate.getTime() : 0);
		dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
		dest.writeLong(dateModified != null ? dateModified.getTime() : 0);
		dest.writeString(Boolean.toString(synced));
	}
	
	/**
	 * Android looks up this static field by the name CREATOR when unparcelling.
	 */
	public static final Parcelable.Creator<UserRecurringExpense> CREATOR = new UserRecurringExpenseCreator();

	/**
	 * Compares userId, type, category, subCategory, frequency, paymentType, receiverName, amount
	 * and dueOnDay. id, the dates, synced and save are ignored, so two rows with different ids but
	 * the same details are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof UserRecurringExpense)) return false;
		
		UserRecurringExpense that = (UserRecurringExpense) o;

		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// the bit-based hashing of amount below.
		if (Double.compare(that.amount, amount) != 0) return false;
		if (dueOnDay != that.dueOnDay) return false;
		if (frequency != that.frequency) return false;
		if (category != null ? !category.equals(that.category) : that.category != null)
			return false;
		if (paymentType != null ? !paymentType.equals(that.paymentType) : that.paymentType != null)
			return false;
		if (receiverName != null ? !receiverName.equals(that.receiverName) : that.receiverName != null)
			return false;
		if (subCategory != null ? !subCategory.equals(that.subCategory) : that.subCategory != null)
			return false;
		if (type != null ? !type.equals(that.type) : that.type != null)
			return false;
		if (userId != null ? !userId.equals(that.userId) : that.userId != null)
			return false;
		
		return true;
	}

	/**
	 * Combines exactly the fields equals compares in a chain that multiplies by 31, with a null
	 * string counting as 0, so equal objects produce equal hashes.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = userId != null ? userId.hashCode() : 0;
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (category != null ? category.hashCode() : 0);
		result = 31 * result + (subCategory != null ? subCategory.hashCode() : 0);
		result = 31 * result + frequency;
		result = 31 * result + (paymentType != null ? paymentType.hashCode() : 0);
		result = 31 * result + (receiverName != null ? receiverName.hashCode() : 0);
		// Folds the 64-bit pattern of amount into an int by xoring its high and low halves. For
		// example, 0.0 has all-zero bits and adds 0 before the next multiply.
		temp = Double.doubleToLongBits(amount);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + dueOnDay;
		
		return result;
	}

	@Override
	public String toString() {

		return "UserRecurringExpense{" +
				"id=" + id +
				", userId='" + userId + '\'' +
				", type='" + type + '\'' +
				", category='" + category + '\'' +
				", subCategory='" + subCategory + '\'' +
				", frequency=" + frequency +
				", paymentType='" + paymentType + '\'' +
				", receiverName='" + receiverName + '\'' +
				", amount=" + amount +
				", dueOnDay=" + dueOnDay +
				", lastProcessedDueDate=" + lastProcessedDueDate +
				", dueDate=" + dueDate +
				", dateCreated=" + dateCreated +
				", dateModified=" + dateModified +
				", synced=" + synced +
				'}';
	}

	/**
	 * Every branch overwrites the initial value, and the default branch labels unknown codes
	 * Monthly.
	 */
	public String getFrequencyDisplay() {
		String frequencyDisp = "Monthly";   
		
		switch (frequency) {
		case FREQUENCY_MONTHLY:
			frequencyDisp = "Monthly";
			break;
		case FREQUENCY_WEEKLY:
			frequencyDisp = "Weekly";
			break;
		case FREQUENCY_QUARTERLY:
			frequencyDisp = "Quarterly";
			break;
		case FREQUENCY_YEARLY:
			frequencyDisp = "Yearly";
			break;
		default:
			frequencyDisp = "Monthly";
			break;
		}

		return frequencyDisp;
	}
	   
   /**
    * Unknown codes fall to the default branch and show as middle, the same label as
    * DUE_ON_MID_OF_PERIOD.
    */
   public String getDueOnDayDisplay() {
		String dueOnDayDisp = "middle";
	   
		switch (dueOnDay) {
		case DUE_ON_BEG_OF_PERIOD:
		   dueOnDayDisp = "beginning";
		   break;
		case DUE_ON_MID_OF_PERIOD:
			dueOnDayDisp = "middle";
			break;
		case DUE_ON_END_OF_PERIOD:
			dueOnDayDisp = "end";
			break;
		default:
			dueOnDayDisp = "middle";
			break;
		}
		
		return dueOnDayDisp;
   }
   
   // Any unknown dueOnDay is treated as end of period
   public Date getCurrentDueDate() {
	   // Computes the date afresh from the current time on each call and never reads the stored
	   // dueDate field; the local variable below shadows that field.
	   Date now = new Date();
	   Date dueDate = null;
	   
	   switch (frequency) {
		case FREQUENCY_MONTHLY:
		    switch (dueOnDay) {
		    case DUE_ON_BEG_OF_PERIOD:
		    	dueDate = DateUtils.startOfMonth(now);
		    	break;
		    case DUE_ON_MID_OF_PERIOD:
		    	// Mid-month is 15 days after whatever DateUtils.startOfMonth returns, for example
		    	// the 16th if that is the first of the month.
		    	dueDate = DateUtils.addDays(DateUtils.startOfMonth(now), 15);
				break;
			case DUE_ON_END_OF_PERIOD:
			default:
				dueDate = DateUtils.endOfMonth(now);
				break;
			}
			
			break;
		case FREQUENCY_WEEKLY:
			switch (dueOnDay) {
			case DUE_ON_BEG_OF_PERIOD:
				dueDate = DateUtils.startOfWeek(now);
				break;
			case DUE_ON_MID_OF_PERIOD:
				// Mid-week is two days after whatever DateUtils.startOfWeek returns.
				dueDate = DateUtils.addDays(DateUtils.startOfWeek(now), 2);
				break;
			case DUE_ON_END_OF_PERIOD:
			default:
				dueDate = DateUtils.endOfWeek(now);
				break;
			}
			
			break;
		// Every quarterly case is built from DateUtils.startOfMonthAlt(now). Beginning is that
		// date itself, middle is one month later plus 15 days, and end is the end of the month two
		// months later.
		case FREQUENCY_QUARTERLY:
			switch (dueOnDay) {
			case DUE_ON_BEG_OF_PERIOD:
				dueDate = DateUtils.startOfMonthAlt(now);
				break;
			case DUE_ON_MID_OF_PERIOD:
				dueDate = DateUtils.addDays(DateUtils.addMonths(DateUtils.startOfMonthAlt(now), 1), 15);
				break;
			case DUE_ON_END_OF_PERIOD:
			default:
				dueDate = DateUtils.endOfMonth(DateUtils.addMonths(DateUtils.startOfMonthAlt(now), 2));
				break;
			}
			
			break;
		case FREQUENCY_YEARLY:
			switch (dueOnDay) {
			case DUE_ON_BEG_OF_PERIOD:
				dueDate = DateUtils.startOfYear(now);
				break;
			case DUE_ON_MID_OF_PERIOD:
				// Mid-year is six months after whatever DateUtils.startOfYear returns.
				dueDate = DateUtils.addMonths(DateUtils.startOfYear(now), 6);
				break;
			case DUE_ON_END_OF_PERIOD:
			default:
				dueDate = DateUtils.endOfYear(now);
				break;
			}
			
			break;
		// An unrecognised frequency repeats the monthly rules, in line with the Monthly label that
		// getFrequencyDisplay falls back to.
		default:
			switch (dueOnDay) {
		    case DUE_ON_BEG_OF_PERIOD:
		    	dueDate = DateUtils.startOfMonth(now);
		    	break;
		    case DUE_ON_MID_OF_PERIOD:
		    	dueDate = DateUtils.addDays(DateUtils.startOfMonth(now), 15);
				break;
			case DUE_ON_END_OF_PERIOD:
			default:
				dueDate = DateUtils.endOfMonth(now);
				break;
			}
			break;
		}
	   
	   return dueDate;
   }
}
