/*
 * Persists one message template as a row of the msg_template table through ORMLite annotations,
 * and carries the same data through Android parcels and Java serialization. Descriptive strings
 * (sender address, bank name, message type and subtype, transaction type, pattern and split
 * pattern) sit beside boolean flags, two weights, a usage count, date formats, timestamps and a
 * long run of pos* integers that start at -1. writeToParcel and the package-private Parcel
 * constructor move every persisted field in one fixed order, and CREATOR calls that constructor,
 * so the two must always change together. equals and hashCode look at only six of the string
 * fields, so id plays no part in identity.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Each annotated field below is both a table column and part of the parcel format; dirtied is the
 * one instance field that is neither, and CREATOR is static.
 */
@DatabaseTable(tableName = "msg_template")
@BackedUp
public class MsgTemplate extends BaseObject implements Parcelable, Serializable {
	/**
	 * Android looks up this static field by name when unparcelling. createFromParcel hands the
	 * parcel to the constructor that reads fields back in writeToParcel's order, and newArray only
	 * allocates an array of the given size filled with nulls.
	 */
	public static final Creator<MsgTemplate> CREATOR = new Creator<MsgTemplate>() {
		public MsgTemplate createFromParcel(Parcel source) {
			return new MsgTemplate(source);
		}

		public MsgTemplate[] newArray(int size) {
			return new MsgTemplate[size];
		}
	};
	/**
	 * Primary key declared with id rather than generatedId, so the database does not assign it; it
	 * has to be set in code, through setId or the parcel, before a new row is created, and two
	 * templates with the same id map to the same row.
	 */
	@DatabaseField(id = true)
	String id;
	/**
	 * Required column. It shares the index name mt_address_usage_weight_idx with processing_weight
	 * and usage_count, which makes ORMLite build one composite index over those three columns
	 * rather than three separate ones.
	 */
	@DatabaseField(canBeNull = false, columnName = "address", indexName = "mt_address_usage_weight_idx")
	String address;
	@DatabaseField(columnName = "bank_name")
	String bankName;
	@DatabaseField(columnName = "msg_type")
	String msgType;
	@DatabaseField(columnName = "msg_subtype")
	String msgSubType;
	@DatabaseField(columnName = "txn_type")
	String txnType;
	@DatabaseField(columnName = "merchant_name")
	String merchantName;
	@DatabaseField(columnName = "payment_type")
	String paymentType;
	@DatabaseField(columnName = "account_type")
	String accountType;
	@DatabaseField(columnName = "pattern")
	String pattern;
	//below flag field tells if msg text have payment txn and another txn (ex:payment txn and cc bill)
	@DatabaseField(canBeNull = false, columnName = "splittable", columnDefinition = "boolean not null default false")
	boolean splittable = false;
	@DatabaseField(columnName = "split_pattern")
	String splitPattern;
	@DatabaseField(canBeNull = false, columnName = "deprecated", columnDefinition = "boolean not null default false")
	boolean deprecated = false;
	/**
	 * Second member of the composite index with address and usage_count. The column default 0
	 * matches the field initializer, so a fresh object and a row inserted without this column hold
	 * the same value.
	 */
	@DatabaseField(canBeNull = false, columnName = "processing_weight", columnDefinition = "int default 0", indexName = "mt_address_usage_weight_idx")
	int processingWeight = 0;
	@DatabaseField(canBeNull = false, columnName = "popularity_weight", columnDefinition = "int not null default 0")
	int popularityWeight = 0;
	//following position fields will be set to -1 if absent in pattern
	@DatabaseField(canBeNull = false, columnName = "pos_amount", columnDefinition = "int default -1")
	int posAmount = -1;
	@DatabaseField(canBeNull = false, columnName = "amount_negative", columnDefinition = "boolean not null default false")
	boolean amountNegative = false;
	@DatabaseField(canBeNull = false, columnName = "pos_bank_name", columnDefinition = "int default -1")
	int posBankName = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_account_type", columnDefinition = "int default -1")
	int posAccountType = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_account_id", columnDefinition = "int default -1")
	int posAccountId = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_split_account_id", columnDefinition = "int not null default -1")
	int posSplitAccountId = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_sender_name", columnDefinition = "int default -1")
	int posSenderName = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_sender_bank_name", columnDefinition = "int default -1")
	int posSenderBankName = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_sender_account_type", columnDefinition = "int default -1")
	int posSenderAccountType = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_sender_account_id", columnDefinition = "int default -1")
	int posSenderAccountId = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_receiver_name", columnDefinition = "int default -1")
	int posReceiverName = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_receiver_bank_name", columnDefinition = "int default -1")
	int posReceiverBankName = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_receiver_account_type", columnDefinition = "int default -1")
	int posReceiverAccountType = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_receiver_account_id", columnDefinition = "int default -1")
	int posReceiverAccountId = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_merchant", columnDefinition = "int default -1")
	int posMerchant = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_merchant_account_id", columnDefinition = "int default -1")
	int posMerchantAccountId = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_type", columnDefinition = "int default -1")
	int posType = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_txn_type", columnDefinition = "int default -1")
	int posTxnType = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_date", columnDefinition = "int default -1")
	int posDate = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_balance", columnDefinition = "int default -1")
	int posBalance = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_split_balance", columnDefinition = "int not null default -1")
	int posSplitBalance = -1;
	@DatabaseField(canBeNull = false, columnName = "balance_negative", columnDefinition = "boolean not null default false")
	boolean balanceNegative = false;
	@DatabaseField(canBeNull = false, columnName = "pos_outstanding", columnDefinition = "int default -1")
	int posOutstanding = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_available_limit", columnDefinition = "int default -1")
	int posAvailableLimit = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_credit_limit", columnDefinition = "int default -1")
	int posCreditLimit = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_city", columnDefinition = "int default -1")
	int posCity = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_location", columnDefinition = "int default -1")
	int posLocation = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_bill_id", columnDefinition = "int default -1")
	int posBillId = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_bill_date", columnDefinition = "int default -1")
	int posBillDate = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_bill_period", columnDefinition = "int default -1")
	int posBillPeriod = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_due_date", columnDefinition = "int default -1")
	int posDueDate = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_min_amount_due", columnDefinition = "int default -1")
	int posMinAmountDue = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_tot_amount_due", columnDefinition = "int default -1")
	int posTotAmountDue = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_amount_paid", columnDefinition = "int default -1")
	int posAmountPaid = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_payment_type", columnDefinition = "int default -1")
	int posPaymentType = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_order_id", columnDefinition = "int default -1")
	int posOrderId = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_ship_date", columnDefinition = "int default -1")
	int posShipDate = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_delivery_date", columnDefinition = "int default -1")
	int posDeliveryDate = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_offer_type", columnDefinition = "int default -1")
	int posOfferType = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_offer_amount", columnDefinition = "int default -1")
	int posOfferAmount = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_min_purchase_amount", columnDefinition = "int default -1")
	int posMinPurchaseAmount = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_other_offer_constraints", columnDefinition = "int default -1")
	int posOtherOfferConstraints = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_expiry_date", columnDefinition = "int default -1")
	int posExpiryDate = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_notification_type", columnDefinition = "int default -1")
	int posNotificationType = -1;
	@DatabaseField(canBeNull = false, columnName = "pos_txn_note", columnDefinition = "int default -1")
	int posTxnNote = -1;
	/**
	 * Starts as an empty string, not null, but the column is nullable, so a loaded row or a parcel
	 * copy can still bring back null.
	 */
	@DatabaseField(columnName = "date_format")
	String dateFormat = "";
	@DatabaseField(columnName = "alt_date_format")
	String alternateDateFormat = "";
	/**
	 * Set to the moment of construction, which also happens when ORMLite builds an instance
	 * through the no-argument constructor; the stored column value then replaces it when a row is
	 * loaded.
	 */
	@DatabaseField(columnName = "date_created")
	Date dateCreated = new Date();
	@DatabaseField(columnName = "date_modified")
	Date dateModified = new Date();
	@DatabaseField(canBeNull = false, columnName = "ignore_msg", columnDefinition = "boolean not null default false")
	boolean ignoreMsg = false;
	/**
	 * The column definition gives not null and default 0, matching the initializer, so rows
	 * inserted without this column read back the same as new objects.
	 */
	@DatabaseField(canBeNull = false, columnName = "min_app_version", columnDefinition = "int not null default 0")
	int minAppVersion = 0;
	/**
	 * Stays null until a caller sets it; the parcel sends null as 0 and the reader turns 0 back
	 * into null.
	 */
	@DatabaseField(columnName = "date_reprocess_set")
	Date dateReprocessSet = null;
	@DatabaseField(columnName = "date_last_reprocessed")
	Date dateLastReprocessed = null;
	/**
	 * Third member of mt_address_usage_weight_idx. It is the last value written to and read from
	 * the parcel.
	 */
	@DatabaseField(columnName = "usage_count", indexName = "mt_address_usage_weight_idx")
	int usageCount = 0;
	/**
	 * Has no DatabaseField annotation, so it is never stored, and the parcel code neither writes
	 * nor reads it. A template loaded from the table or rebuilt from a parcel therefore starts
	 * with false. Because the field is not transient, Java serialization still carries it.
	 */
	boolean dirtied=false;

	/**
	 * ORMLite needs a no-argument constructor to instantiate rows. The field initializers supply
	 * the defaults, so a new template has every pos field at -1, both weights and usageCount at 0,
	 * every flag false and both creation and modification dates set to now.
	 */
	public MsgTemplate() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, because Parcel values carry no names.
	 * Adding, removing or moving a field on only one side shifts every later read. For example, an
	 * extra int written before posAmount would land in posAmount, and each later field would then
	 * take its neighbour's value. Field initializers run before this body, so any field it assigns
	 * loses its default, and dirtied keeps false.
	 */
	MsgTemplate(Parcel in) {
		id = in.readString();
		address = in.readString();
		bankName = in.readString();
		msgType = in.readString();
		msgSubType = in.readString();
		txnType = in.readString();
		merchantName = in.readString();
		paymentType = in.readString();
		accountType = in.readString();
		pattern = in.readString();
		// Booleans travel as the strings true and false. Boolean.parseBoolean returns true only
		// for true in any letter case and returns false for anything else, null included.
		splittable = Boolean.parseBoolean(in.readString());
		splitPattern = in.readString();
		deprecated = Boolean.parseBoolean(in.readString());
		processingWeight = in.readInt();
		popularityWeight=in.readInt();
		// Position values are copied unchanged, so -1 stays -1 and no range check is applied.
		posAmount = in.readInt();
		amountNegative = Boolean.parseBoolean(in.readString());
		posBankName = in.readInt();
		posAccountType = in.readInt();
		posAccountId = in.readInt();
		posSplitAccountId = in.readInt();
		posSenderName = in.readInt();
		posSenderBankName = in.readInt();
		posSenderAccountType = in.readInt();
		posSenderAccountId = in.readInt();
		posReceiverName = in.readInt();
		posReceiverBankName = in.readInt();
		posReceiverAccountType = in.readInt();
		posReceiverAccountId = in.readInt();
		posMerchant = in.readInt();
		posMerchantAccountId = in.readInt();
		posType = in.readInt();
		posTxnType = in.readInt();
		posDate = in.readInt();
		posBalance = in.readInt();
		posSplitBalance = in.readInt();
		balanceNegative = Boolean.parseBoolean(in.readString());
		posOutstanding = in.readInt();
		posAvailableLimit = in.readInt();
		posCreditLimit = in.readInt();
		posCity = in.readInt();
		posLocation = in.readInt();
		posBillId = in.readInt();
		posBillDate = in.readInt();
		posBillPeriod = in.readInt();
		posDueDate = in.readInt();
		posMinAmountDue = in.readInt();
		posTotAmountDue = in.readInt();
		posAmountPaid = in.readInt();
		posPaymentType = in.readInt();
		posOrderId = in.readInt();
		posShipDate = in.readInt();
		posDeliveryDate = in.readInt();
		posOfferType = in.readInt();
		posOfferAmount = in.readInt();
		posMinPurchaseAmount = in.readInt();
		posOtherOfferConstraints = in.readInt();
		posExpiryDate = in.readInt();
		posNotificationType = in.readInt();
		posTxnNote = in.readInt();
		// Both formats come back as written, null included; the empty-string initializer is
		// overwritten here.
		dateFormat = in.readString();
		alternateDateFormat = in.readString();
		// Dates travel as epoch milliseconds. Any value that is not above 0 becomes null, so a
		// date at or before the epoch does not survive the round trip, and a sender's null date
		// arrives as 0 and comes back as null.
		long dateTime = in.readLong();
		dateCreated = (dateTime > 0) ? new Date(dateTime) : null;
		dateTime = in.readLong();
		// Unlike a freshly constructed template, a parcel copy can end up with a null dateModified
		// or dateCreated.
		dateModified = (dateTime > 0) ? new Date(dateTime) : null;
		ignoreMsg = Boolean.parseBoolean(in.readString());
		minAppVersion = in.readInt();
		dateTime = in.readLong();
		dateReprocessSet = (dateTime > 0) ? new Date(dateTime) : null;
		dateTime = in.readLong();
		dateLastReprocessed = (dateTime > 0) ? new Date(dateTime) : null;
		usageCount=in.readInt();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgSubType() {
		return msgSubType;
	}

	public void setMsgSubType(String msgSubType) {
		this.msgSubType = msgSubType;
	}

	public String getTxnType() {
		return txnType;
	}

	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getPosAmount() {
		return posAmount;
	}

	public void setPosAmount(int posAmount) {
		this.posAmount = posAmount;
	}

	public int getPosBankName() {
		return posBankName;
	}

	public void setPosBankName(int posBankName) {
		this.posBankName = posBankName;
	}

	public int getPosAccountType() {
		return posAccountType;
	}

	public void setPosAccountType(int posAccountType) {
		this.posAccountType = posAccountType;
	}

	public int getPosAccountId() {
		return posAccountId;
	}

	public void setPosAccountId(int posAccountId) {
		this.posAccountId = posAccountId;
	}

	public int getPosSplitAccountId() {
		return posSplitAccountId;
	}

	public void setPosSplitAccountId(int posSplitAccountId) {
		this.posSplitAccountId = posSplitAccountId;
	}

	public int getPosMerchant() {
		return posMerchant;
	}

	public void setPosMerchant(int posdescription) {
		this.posMerchant = posdescription;
	}

	public int getPosTxnType() {
		return posTxnType;
	}

	public void setPosTxnType(int posTxnType) {
		this.posTxnType = posTxnType;
	}

	public int getPosDate() {
		return posDate;
	}

	public void setPosDate(int posDate) {
		this.posDate = posDate;
	}

	public int getPosBalance() {
		return posBalance;
	}

	public void setPosBalance(int posBalance) {
		this.posBalance = posBalance;
	}

	public int getPosSplitBalance() {
		return posSplitBalance;
	}

	public void setPosSplitBalance(int posSplitBalance) {
		this.posSplitBalance = posSplitBalance;
	}

	public int getPosOutstanding() {
		return posOutstanding;
	}

	public void setPosOutstanding(int posOutstanding) {
		this.posOutstanding = posOutstanding;
	}

	public int getPosCity() {
		return posCity;
	}

	public void setPosCity(int posCity) {
		this.posCity = posCity;
	}

	public int getPosLocation() {
		return posLocation;
	}

	public void setPosLocation(int posLocation) {
		this.posLocation = posLocation;
	}

	public int getPosBillId() {
		return posBillId;
	}

	public void setPosBillId(int posbillId) {
		this.posBillId = posbillId;
	}

	public int getPosBillDate() {
		return posBillDate;
	}

	public void setPosBillDate(int posBillDate) {
		this.posBillDate = posBillDate;
	}

	public int getPosDueDate() {
		return posDueDate;
	}

	public void setPosDueDate(int posDueDate) {
		this.posDueDate = posDueDate;
	}

	/**
	 * May return the empty-string default or null, from a null column or a null written into a
	 * parcel, so callers have to handle both before using it as a format.
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getAlternateDateFormat() {
		return alternateDateFormat;
	}

	public void setAlternateDateFormat(String alternateDateFormat) {
		this.alternateDateFormat = alternateDateFormat;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	/**
	 * Accepts null. writeToParcel then sends 0, and the reading side restores null.
	 */
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public int getProcessingWeight() {
		return processingWeight;
	}

	/**
	 * Changes a field that backs an indexed column; the stored value follows only once the row is
	 * written back to the table.
	 */
	public void setProcessingWeight(int processingWeight) {
		this.processingWeight = processingWeight;
	}

	public int getPosSenderName() {
		return posSenderName;
	}

	public void setPosSenderName(int posSenderName) {
		this.posSenderName = posSenderName;
	}

	public int getPosSenderBankName() {
		return posSenderBankName;
	}

	public void setPosSenderBankName(int posSenderBankName) {
		this.posSenderBankName = posSenderBankName;
	}

	public int getPosSenderAccountType() {
		return posSenderAccountType;
	}

	public void setPosSenderAccountType(int posSenderAccountType) {
		this.posSenderAccountType = posSenderAccountType;
	}

	public int getPosSenderAccountId() {
		return posSenderAccountId;
	}

	public void setPosSenderAccountId(int posSenderAccountId) {
		this.posSenderAccountId = posSenderAccountId;
	}

	public int getPosReceiverName() {
		return posReceiverName;
	}

	public void setPosReceiverName(int posReceiverName) {
		this.posReceiverName = posReceiverName;
	}

	public int getPosReceiverBankName() {
		return posReceiverBankName;
	}

	public void setPosReceiverBankName(int posReceiverBankName) {
		this.posReceiverBankName = posReceiverBankName;
	}

	public int getPosReceiverAccountType() {
		return posReceiverAccountType;
	}

	public void setPosReceiverAccountType(int posReceiverAccountType) {
		this.posReceiverAccountType = posReceiverAccountType;
	}

	public int getPosReceiverAccountId() {
		return posReceiverAccountId;
	}

	public void setPosReceiverAccountId(int posReceiverAccountId) {
		this.posReceiverAccountId = posReceiverAccountId;
	}

	public int getPosMerchantAccountId() {
		return posMerchantAccountId;
	}

	public void setPosMerchantAccountId(int posMerchantAccountId) {
		this.posMerchantAccountId = posMerchantAccountId;
	}

	public int getPosType() {
		return posType;
	}

	public void setPosType(int posType) {
		this.posType = posType;
	}

	public int getPosAvailableLimit() {
		return posAvailableLimit;
	}

	public void setPosAvailableLimit(int posAvailableLimit) {
		this.posAvailableLimit = posAvailableLimit;
	}

	public int getPosCreditLimit() {
		return posCreditLimit;
	}

	public void setPosCreditLimit(int posCreditLimit) {
		this.posCreditLimit = posCreditLimit;
	}

	public int getPosBillPeriod() {
		return posBillPeriod;
	}

	public void setPosBillPeriod(int posBillPeriod) {
		this.posBillPeriod = posBillPeriod;
	}

	public int getPosMinAmountDue() {
		return posMinAmountDue;
	}

	public void setPosMinAmountDue(int posMinAmountDue) {
		this.posMinAmountDue = posMinAmountDue;
	}

	public int getPosTotAmountDue() {
		return posTotAmountDue;
	}

	public void setPosTotAmountDue(int posTotAmountDue) {
		this.posTotAmountDue = posTotAmountDue;
	}

	public int getPosAmountPaid() {
		return posAmountPaid;
	}

	public void setPosAmountPaid(int posAmountPaid) {
		this.posAmountPaid = posAmountPaid;
	}

	public int getPosPaymentType() {
		return posPaymentType;
	}

	public void setPosPaymentType(int posPaymentType) {
		this.posPaymentType = posPaymentType;
	}

	public int getPosOrderId() {
		return posOrderId;
	}

	public void setPosOrderId(int posOrderId) {
		this.posOrderId = posOrderId;
	}

	public int getPosShipDate() {
		return posShipDate;
	}

	public void setPosShipDate(int posShipDate) {
		this.posShipDate = posShipDate;
	}

	public int getPosDeliveryDate() {
		return posDeliveryDate;
	}

	public void setPosDeliveryDate(int posDeliveryDate) {
		this.posDeliveryDate = posDeliveryDate;
	}

	public int getPosOfferType() {
		return posOfferType;
	}

	public void setPosOfferType(int posOfferType) {
		this.posOfferType = posOfferType;
	}

	public int getPosOfferAmount() {
		return posOfferAmount;
	}

	public void setPosOfferAmount(int posOfferAmount) {
		this.posOfferAmount = posOfferAmount;
	}

	public int getPosMinPurchaseAmount() {
		return posMinPurchaseAmount;
	}

	public void setPosMinPurchaseAmount(int posMinPurchaseAmount) {
		this.posMinPurchaseAmount = posMinPurchaseAmount;
	}

	public int getPosOtherOfferConstraints() {
		return posOtherOfferConstraints;
	}

	public void setPosOtherOfferConstraints(int posOtherOfferConstraints) {
		this.posOtherOfferConstraints = posOtherOfferConstraints;
	}

	public int getPosExpiryDate() {
		return posExpiryDate;
	}

	public void setPosExpiryDate(int posExpiryDate) {
		this.posExpiryDate = posExpiryDate;
	}

	public int getPosNotificationType() {
		return posNotificationType;
	}

	public void setPosNotificationType(int posNotificationType) {
		this.posNotificationType = posNotificationType;
	}

	public int getPosTxnNote() {
		return posTxnNote;
	}

	public void setPosTxnNote(int posTxnNote) {
		this.posTxnNote = posTxnNote;
	}

	public boolean isIgnoreMsg() {
		return ignoreMsg;
	}

	public void setIgnoreMsg(boolean ignoreMsg) {
		this.ignoreMsg = ignoreMsg;
	}

	public boolean isSplittable() {
		return splittable;
	}

	public void setSplittable(boolean splittable) {
		this.splittable = splittable;
	}

	public String getSplitPattern() {
		return splitPattern;
	}

	public void setSplitPattern(String splitPattern) {
		this.splitPattern = splitPattern;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	public int getPopularityWeight() {
		return popularityWeight;
	}

	public void setPopularityWeight(int popularityWeight) {
		this.popularityWeight = popularityWeight;
	}

	public boolean isAmountNegative() {
		return amountNegative;
	}

	public void setAmountNegative(boolean amountNegative) {
		this.amountNegative = amountNegative;
	}

	public boolean isBalanceNegative() {
		return balanceNegative;
	}

	public void setBalanceNegative(boolean balanceNegative) {
		this.balanceNegative = balanceNegative;
	}

	public int getMinAppVersion() {
		return minAppVersion;
	}

	public void setMinAppVersion(int minAppVersion) {
		this.minAppVersion = minAppVersion;
	}

	public Date getDateReprocessSet() {
		return dateReprocessSet;
	}

	public void setDateReprocessSet(Date dateReprocessSet) {
		this.dateReprocessSet = dateReprocessSet;
	}

	public Date getDateLastReprocessed() {
		return dateLastReprocessed;
	}

	public void setDateLastReprocessed(Date dateLastReprocessed) {
		this.dateLastReprocessed = dateLastReprocessed;
	}

	/**
	 * Returns 0 because no field holds a file descriptor, which is the only special content this
	 * flag reports.
	 */
	public int describeContents() {
		return 0;
	}

	public int getUsageCount() {
		return usageCount;
	}

	public void setUsageCount(int usageCount) {
		this.usageCount = usageCount;
	}

	/**
	 * In-memory flag only. In this class only setDirtied changes it, it is lost in parcel copies
	 * and it never reaches the table.
	 */
	public boolean isDirtied() {
		return dirtied;
	}

	public void setDirtied(boolean dirtied) {
		this.dirtied = dirtied;
	}

	/**
	 * Writes every persisted field in the order the Parcel constructor reads them: strings as
	 * written, booleans as text, ints as ints and dates as long milliseconds. flags is not
	 * consulted, and dirtied is not written.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(address);
		dest.writeString(bankName);
		dest.writeString(msgType);
		dest.writeString(msgSubType);
		dest.writeString(txnType);
		dest.writeString(merchantName);
		dest.writeString(paymentType);
		dest.writeString(accountType);
		dest.writeString(pattern);
		// Boolean.toString yields true or false, which parseBoolean on the reading side turns back
		// into the same value.
		dest.writeString(Boolean.toString(splittable));
		dest.writeString(splitPattern);
		dest.writeString(Boolean.toString(deprecated));
		dest.writeInt(processingWeight);
		dest.writeInt(popularityWeight);
		dest.writeInt(posAmount);
		dest.writeString(Boolean.toString(amountNegative));
		dest.writeInt(posBankName);
		dest.writeInt(posAccountType);
		dest.writeInt(posAccountId);
		dest.writeInt(posSplitAccountId);
		dest.writeInt(posSenderName);
		dest.writeInt(posSenderBankName);
		dest.writeInt(posSenderAccountType);
		dest.writeInt(posSenderAccountId);
		dest.writeInt(posReceiverName);
		dest.writeInt(posReceiverBankName);
		dest.writeInt(posReceiverAccountType);
		dest.writeInt(posReceiverAccountId);
		dest.writeInt(posMerchant);
		dest.writeInt(posMerchantAccountId);
		dest.writeInt(posType);
		dest.writeInt(posTxnType);
		dest.writeInt(posDate);
		dest.writeInt(posBalance);
		dest.writeInt(posSplitBalance);
		dest.writeString(Boolean.toString(balanceNegative));
		dest.writeInt(posOutstanding);
		dest.writeInt(posAvailableLimit);
		dest.writeInt(posCreditLimit);
		dest.writeInt(posCity);
		dest.writeInt(posLocation);
		dest.writeInt(posBillId);
		dest.writeInt(posBillDate);
		dest.writeInt(posBillPeriod);
		dest.writeInt(posDueDate);
		dest.writeInt(posMinAmountDue);
		dest.writeInt(posTotAmountDue);
		dest.writeInt(posAmountPaid);
		dest.writeInt(posPaymentType);
		dest.writeInt(posOrderId);
		dest.writeInt(posShipDate);
		dest.writeInt(posDeliveryDate);
		dest.writeInt(posOfferType);
		dest.writeInt(posOfferAmount);
		dest.writeInt(posMinPurchaseAmount);
		dest.writeInt(posOtherOfferConstraints);
		dest.writeInt(posExpiryDate);
		dest.writeInt(posNotificationType);
		dest.writeInt(posTxnNote);
		dest.writeString(dateFormat);
		dest.writeString(alternateDateFormat);
		// A null date is sent as 0 milliseconds, which the reader treats as null. For example, a
		// template whose dateReprocessSet was never set writes 0 here, and its parcel copy also
		// has null.
		dest.writeLong((dateCreated != null) ? dateCreated.getTime() : 0);
		dest.writeLong((dateModified != null) ? dateModified.getTime() : 0);
		dest.writeString(Boolean.toString(ignoreMsg));
		dest.writeInt(minAppVersion);
		dest.writeLong((dateReprocessSet != null) ? dateReprocessSet.getTime() : 0);
		dest.writeLong((dateLastReprocessed != null) ? dateLastReprocessed.getTime() : 0);
		dest.writeInt(usageCount);
	}

	/**
	 * Two templates are equal when address, bankName, pattern, txnType, msgType and msgSubType all
	 * match. Id, positions, weights, flags, formats and dates are ignored, so rows with different
	 * ids can compare equal and collapse to one entry in a HashSet or HashMap. The instanceof test
	 * also accepts subclass instances.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MsgTemplate)) return false;

		MsgTemplate template = (MsgTemplate) o;

		// A null field matches only a null field. A non-null field is compared with String.equals,
		// so letter case matters.
		if (address != null ? !address.equals(template.address) : template.address != null) return false;
		if (bankName != null ? !bankName.equals(template.bankName) : template.bankName != null) return false;
		if (pattern != null ? !pattern.equals(template.pattern) : template.pattern != null) return false;
		if (txnType != null ? !txnType.equals(template.txnType) : template.txnType != null) return false;
		if (msgType != null ? !msgType.equals(template.msgType) : template.msgType != null) return false;
		if (msgSubType != null ? !msgSubType.equals(template.msgSubType) : template.msgSubType != null) return false;

		return true;
	}

	/**
	 * Hashes the same six fields that equals compares, so equal templates always produce equal
	 * hashes; the different field order does not affect that. Each step multiplies by 31 in int
	 * arithmetic and may overflow. For example, with only address set to a (hash 97), the result
	 * starts at 97 and five more multiplications by 31 give 97 × 28629151 = 2777027647, which
	 * wraps to -1517939649. With all six fields null the result is 0.
	 */
	@Override
	public int hashCode() {
		int result = address != null ? address.hashCode() : 0;
		result = 31 * result + (bankName != null ? bankName.hashCode() : 0);
		result = 31 * result + (msgType != null ? msgType.hashCode() : 0);
		result = 31 * result + (msgSubType != null ? msgSubType.hashCode() : 0);
		result = 31 * result + (txnType != null ? txnType.hashCode() : 0);
		result = 31 * result + (pattern != null ? pattern.hashCode() : 0);

		return result;
	}

	/**
	 * Builds a debug string from most fields, but splittable, splitPattern, deprecated,
	 * popularityWeight, amountNegative, balanceNegative, both reprocess dates, usageCount and
	 * dirtied are not printed, so two templates can print identically yet differ in those.
	 */
	@Override
	public String toString() {
		// Null strings and dates print as the text null, and non-null dates print through
		// Date.toString.
		return "MsgTemplate{" +
				"id='" + id + '\'' +
				", address='" + address + '\'' +
				", bankName='" + bankName + '\'' +
				", msgType='" + msgType + '\'' +
				", msgSubType='" + msgSubType + '\'' +
				", txnType='" + txnType + '\'' +
				", merchantName='" + merchantName + '\'' +
				", accountType='" + accountType + '\'' +
				", paymentType='" + paymentType + '\'' +
				", pattern='" + pattern + '\'' +
				", processingWeight=" + processingWeight +
				", posAmount=" + posAmount +
				", posBankName=" + posBankName +
				", posAccountType=" + posAccountType +
				", posAccountId=" + posAccountId +
				", posSplitAccountId=" + posSplitAccountId +
				", posSenderName=" + posSenderName +
				", posSenderBankName=" + posSenderBankName +
				", posSenderAccountType=" + posSenderAccountType +
				", posSenderAccountId=" + posSenderAccountId +
				", posReceiverName=" + posReceiverName +
				", posReceiverBankName=" + posReceiverBankName +
				", posReceiverAccountType=" + posReceiverAccountType +
				", posReceiverAccountId=" + posReceiverAccountId +
				", posMerchant=" + posMerchant +
				", posMerchantAccountId=" + posMerchantAccountId +
				", posType=" + posType +
				", posTxnType=" + posTxnType +
				", posDate=" + posDate +
				", posBalance=" + posBalance +
				", posSplitBalance=" + posSplitBalance +
				", posOutstanding=" + posOutstanding +
				", posAvailableLimit=" + posAvailableLimit +
				", posCreditLimit=" + posCreditLimit +
				", posCity=" + posCity +
				", posLocation=" + posLocation +
				", posBillId=" + posBillId +
				", posBillDate=" + posBillDate +
				", posBillPeriod=" + posBillPeriod +
				", posDueDate=" + posDueDate +
				", posMinAmountDue=" + posMinAmountDue +
				", posTotAmountDue=" + posTotAmountDue +
				", posAmountPaid=" + posAmountPaid +
				", posPaymentType=" + posPaymentType +
				", posOrderId=" + posOrderId +
				", posShipDate=" + posShipDate +
				", posDeliveryDate=" + posDeliveryDate +
				", posOfferType=" + posOfferType +
				", posOfferAmount=" + posOfferAmount +
				", posMinPurchaseAmount=" + posMinPurchaseAmount +
				", posOtherOfferConstraints=" + posOtherOfferConstraints +
				", posExpiryDate=" + posExpiryDate +
				", posNotificationType=" + posNotificationType +
				", posTxnNote=" + posTxnNote +
				", dateFormat='" + dateFormat + '\'' +
				", alternateDateFormat='" + alternateDateFormat + '\'' +
				", dateCreated=" + dateCreated +
				", dateModified=" + dateModified +
				", ignoreMsg=" + ignoreMsg +
				", minAppVersion=" + minAppVersion +
				'}';
	}
}
