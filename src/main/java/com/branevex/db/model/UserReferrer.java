/*
 * Models a referral that links a referring user to a referred user through a referral code. It is
 * stored as an ORMLite row in user_referrer and passed between Android components as a Parcelable.
 * The string id is the primary key, supplied by the caller rather than generated, and equals and
 * hashCode depend on it alone. The Parcel constructor and writeToParcel must list fields in the
 * same order. Dates travel as epoch milliseconds, with 0 standing for null, and the boolean status
 * travels as text.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName="user_referrer")
public class UserReferrer extends BaseObject implements Parcelable, Serializable{

	/**
	 * The caller assigns this key, since id=true with no generation means ORMLite never creates
	 * one. ORMLite uses it to locate the row on update and delete.
	 */
	@DatabaseField(id = true)
	private String id; //Referral table Primary Key
	
	@DatabaseField(columnName = "referred_by_user_id", canBeNull = false)
	private String referredByUserId;
	
	@DatabaseField(columnName = "referred_user_id", canBeNull = false)
	private String referredUserId;
	
	@DatabaseField(columnName = "referral_code", canBeNull = false)
	private String referralCode;
	
	/**
	 * The raw DDL makes the column non-null with a default of false.
	 */
	@DatabaseField(columnName = "status", columnDefinition = "boolean not null default false")
	private boolean status;
	
	@DatabaseField(columnName = "referral_status_desc")
	private String referralstatusDesc;
	
	@DatabaseField(columnName = "status_date")
	private Date statusDate;
	
	@DatabaseField(columnName = "imei_number")
	private String imeiNumber;
	
	@DatabaseField(columnName = "device_id")
	private String deviceId;
	
	@DatabaseField(columnName = "phone_number")
	private String phoneNumber;
	
	/**
	 * The field initialisers stamp the current time on instances built with the no-arg
	 * constructor. The Parcel constructor replaces both values.
	 */
	@DatabaseField (columnName ="date_created", canBeNull = false)
	private Date dateCreated = new Date();
	
	@DatabaseField (columnName ="date_modified", canBeNull = false)
	private Date dateModified = new Date();
	
	@DatabaseField (columnName = "campaign_identifier")
	private String campaignIdentifier;

	/**
	 * Relies on the field initialisers for the two timestamps and leaves every other field null or
	 * false.
	 */
	public UserReferrer() {
		;
	}

	/**
	 * Reads fields in writeToParcel's order; any mismatch misaligns every later field.
	 */
	UserReferrer(Parcel in) {
		this.id = in.readString() ;
		this.referredByUserId = in.readString();
		this.referredUserId = in.readString();
		this.referralCode = in.readString();
		// status arrives as the text written by String.valueOf. Boolean.valueOf gives true only
		// for true, ignoring case, so any other text, null included, becomes false.
		this.status = Boolean.valueOf(in.readString());
		this.referralstatusDesc = in.readString();
		long sd = in.readLong();
		// A value of 0 or less means no date was sent, so statusDate becomes null.
		this.statusDate = sd > 0 ? new Date(sd) : null;
		this.imeiNumber = in.readString();
		this.deviceId = in.readString();
		this.phoneNumber = in.readString();
		long dc = in.readLong();
		// Overrides the initialiser's current time, so a referral parcelled with no creation date
		// arrives with null here rather than now.
		this.dateCreated = dc > 0 ? new Date(dc) : null;
		long dm = in.readLong();
		this.dateModified = dm > 0 ? new Date(dm) : null;
		this.campaignIdentifier = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReferredByUserId() {
		return referredByUserId;
	}

	public void setReferredByUserId(String referredByUserId) {
		this.referredByUserId = referredByUserId;
	}

	public String getReferredUserId() {
		return referredUserId;
	}

	public void setReferredUserId(String referredUserId) {
		this.referredUserId = referredUserId;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Date getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	public String getReferralstatusDesc() {
		return referralstatusDesc;
	}

	public void setReferralstatusDesc(String referralstatusDesc) {
		this.referralstatusDesc = referralstatusDesc;
	}

	public String getImeiNumber() {
		return imeiNumber;
	}

	public void setImeiNumber(String imeiNumber) {
		this.imeiNumber = imeiNumber;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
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
	
	public String getCampaignIdentifier() {
		return campaignIdentifier;
	}

	public void setCampaignIdentifier(String campaignIdentifier) {
		this.campaignIdentifier = campaignIdentifier;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(referredByUserId);
		dest.writeString(referredUserId);
		dest.writeString(referralCode);
		// Written as text, to be read back with Boolean.valueOf.
		dest.writeString(String.valueOf(status));
		dest.writeString(referralstatusDesc);
		// A null date is written as 0L, which the reader maps back to null.
		dest.writeLong(statusDate != null ? statusDate.getTime() : 0L);
		dest.writeString(imeiNumber);
		dest.writeString(deviceId);
		dest.writeString(phoneNumber);
		dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0L);
		dest.writeLong(dateModified != null ? dateModified.getTime() : 0L);
		dest.writeString(campaignIdentifier);
	}

	/**
	 * Android finds this creator by the field name CREATOR when unparcelling.
	 */
	public static final Parcelable.Creator<UserReferrer> CREATOR = new UserReferrerCreator();

	/**
	 * Two referrals are equal when their ids match, whatever their other fields hold. Two
	 * referrals that both have a null id are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof UserReferrer)) return false;

		UserReferrer that = (UserReferrer) o;

		if (id != null ? !id.equals(that.id) : that.id != null) return false;

		return true;
	}

	/**
	 * Uses only id, consistent with equals; a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		int result;
		result = (id != null ? id.hashCode() : 0);
		return result;
	}

	/**
	 * Lists every field; statusDate comes before referralstatusDesc here, unlike the parcel order.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("UserReferrer{");
		sb.append("id=").append(id);
		sb.append(", referredByUserId='").append(referredByUserId).append('\'');
		sb.append(", referredUserId='").append(referredUserId).append('\'');
		sb.append(", referralCode='").append(referralCode).append('\'');
		sb.append(", status=").append(status);
		sb.append(", statusDate=").append(statusDate);
		sb.append(", referralstatusDesc='").append(referralstatusDesc).append('\'');
		sb.append(", imeiNumber='").append(imeiNumber).append('\'');
		sb.append(", deviceId='").append(deviceId).append('\'');
		sb.append(", phoneNumber='").append(phoneNumber).append('\'');
		sb.append(", dateCreated=").append(dateCreated);
		sb.append(", dateModified=").append(dateModified);
		sb.append(", campaignIdentifier=").append(campaignIdentifier);
		sb.append('}');
		return sb.toString();
	}
}
