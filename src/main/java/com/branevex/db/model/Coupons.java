/*
 * Models a coupon assigned to a user as an ORMLite row in "coupons", keyed by a Long id that the
 * caller supplies. The no-arg constructor stamps the creation and modification dates with the
 * current time, so those non-null columns are filled before a first save. For parcelling, dates
 * are flattened to epoch milliseconds with 0 standing for null, and the hide flag to a string; the
 * Parcel constructor reverses this in the same order. Equality and hashing depend only on the id.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "coupons")
public class Coupons extends BaseObject implements Parcelable, Serializable {

   /**
    * Fills both required date columns with "now"; callers must still set id and userId before
    * saving.
    */
   public Coupons() {
      dateCreated = new Date();
      dateModified = new Date();
   }

   /**
    * With generatedId = false the database does not assign the key, so each coupon needs an id set
    * before insert.
    */
   @DatabaseField(id = true, generatedId = false)
   private Long id;

   @DatabaseField(columnName = "user_id", canBeNull = false)
   private String userId;

   @DatabaseField(columnName = "campaign_name")
   private String campaignName;

   @DatabaseField(columnName = "coupon_code")
   private String couponCode;

   @DatabaseField(columnName = "coupon_pin")
   private String couponPin;

   /**
    * Non-null with default 0, so a row with no amount reads back as 0.0.
    */
   @DatabaseField(columnDefinition = "double not null default 0", canBeNull = false)
   private double amount;

   @DatabaseField(columnName = "assigned_reason")
   private String assignedReason;

   @DatabaseField(columnName = "coupon_image_url")
   private String couponImageUrl;

   @DatabaseField(columnName = "expiry_date")
   private Date expiryDate;

   @DatabaseField(columnName = "date_assigned")
   private Date dateAssigned;

   @DatabaseField(columnName = "date_created", canBeNull = false)
   private Date dateCreated;

   @DatabaseField(columnName = "date_modified", canBeNull = false)
   private Date dateModified;

   /**
    * Defaults to false on rows inserted without a value.
    */
   @DatabaseField(columnName = "hide_expiry_date", columnDefinition = "boolean default false")
   private boolean hideExpiryDate;

   public Long getId() {
      return id;
   }


   public void setId(Long id) {
      this.id = id;
   }


   public String getUserId() {
      return userId;
   }


   public void setUserId(String userId) {
      this.userId = userId;
   }


   public String getCampaignName() {
      return campaignName;
   }


   public void setCampaignName(String campaignName) {
      this.campaignName = campaignName;
   }


   public String getCouponCode() {
      return couponCode;
   }


   public void setCouponCode(String couponCode) {
      this.couponCode = couponCode;
   }


   public String getCouponPin() {
      return couponPin;
   }


   public void setCouponPin(String couponPin) {
      this.couponPin = couponPin;
   }


   public double getAmount() {
      return amount;
   }


   public void setAmount(double amount) {
      this.amount = amount;
   }


   public String getCouponImageUrl() {
      return couponImageUrl;
   }


   public void setCouponImageUrl(String couponImageUrl) {
      this.couponImageUrl = couponImageUrl;
   }

   public Date getExpiryDate() {
      return expiryDate;
   }

   public void setExpiryDate(Date expiryDate) {
      this.expiryDate = expiryDate;
   }


   public String getAssignedReason() {
      return assignedReason;
   }


   public void setAssignedReason(String assignedReason) {
      this.assignedReason = assignedReason;
   }

   public Date getDateAssigned() {
      return dateAssigned;
   }

   public void setDateAssigned(Date dateAssigned) {
      this.dateAssigned = dateAssigned;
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

   public boolean isHideExpiryDate() {
      return hideExpiryDate;
   }

   public void setHideExpiryDate(boolean hideExpiryDate) {
      this.hideExpiryDate = hideExpiryDate;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // writeValue carries a null id, which writeLong could not.
      parcel.writeValue(id);
      parcel.writeString(userId);
      parcel.writeString(campaignName);
      parcel.writeString(couponCode);
      parcel.writeString(couponPin);
      parcel.writeDouble(amount);
      parcel.writeString(assignedReason);
      parcel.writeString(couponImageUrl);
      // A null date is written as 0, and the reader turns any value of 0 or less back into null.
      parcel.writeLong(dateAssigned != null ? dateAssigned.getTime() : 0);
      parcel.writeLong(expiryDate != null ? expiryDate.getTime() : 0);
      parcel.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
      parcel.writeLong(dateModified != null ? dateModified.getTime() : 0);
      // Written as the text "true" or "false" and parsed back with Boolean.valueOf.
      parcel.writeString(String.valueOf(hideExpiryDate));
   }


   public static final Creator<Coupons> CREATOR = new Creator<Coupons>() {
      public final Coupons createFromParcel(Parcel parcel) {
         return new Coupons(parcel);
      }

      public final Coupons[] newArray(int len) {
         return new Coupons[len];
      }
   };

   /**
    * Reads fields in exactly the order writeToParcel wrote them; any change to one side must match
    * the other.
    */
   Coupons(Parcel parcel) {
      dateCreated = new Date();
      dateModified = new Date();
      // readValue returns the boxed Long or null, mirroring writeValue.
      id = (Long) parcel.readValue(Long.class.getClassLoader());
      userId = parcel.readString();
      campaignName = parcel.readString();
      couponCode = parcel.readString();
      couponPin = parcel.readString();
      amount = parcel.readDouble();
      assignedReason = parcel.readString();
      couponImageUrl = parcel.readString();
      long value = parcel.readLong();
      // Only a positive value makes a Date, e.g. 1700000000000 becomes that instant, while 0
      // yields null.
      dateAssigned = value > 0 ? new Date(value) : null;
      value = parcel.readLong();
      expiryDate = value > 0 ? new Date(value) : null;
      value = parcel.readLong();
      // Overwrites the "now" set at the top of the constructor, so a date sent as 0 arrives as
      // null.
      dateCreated = value > 0 ? new Date(value) : null;
      value = parcel.readLong();
      dateModified = value > 0 ? new Date(value) : null;
      // Boolean.valueOf is true only for "true" in any case; anything else, including null, gives
      // false.
      hideExpiryDate = Boolean.valueOf(parcel.readString());
   }


   @Override
   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (!(o instanceof Coupons))
         return false;

      Coupons loan = (Coupons)o;

      // Only the id is compared, so two coupons with the same id match even if every other field
      // differs, and two with null ids also match.
      if (id != null ? !id.equals(loan.id) : loan.id != null)
         return false;


      return true;
   }


   @Override
   public int hashCode() {
      // Uses only the id, matching equals; a null id hashes to 0.
      int result = (id != null ? id.hashCode() : 0);

      return result;
   }


   @Override
   public String toString() {
      final StringBuilder builder = new StringBuilder("Coupons{");
      builder.append("id=").append(id);
      builder.append(", userId='").append(userId).append('\'');
      builder.append(", campaignName='").append(campaignName).append('\'');
      builder.append(", couponCode='").append(couponCode).append('\'');
      builder.append(", couponPin='").append(couponPin).append('\'');
      builder.append(", amount=").append(amount);
      builder.append(", assignedReason=").append(assignedReason);
      builder.append(", couponImageUrl='").append(couponImageUrl).append('\'');
      builder.append(", expiryDate=").append(expiryDate);
      builder.append(", dateAssigned=").append(dateAssigned);
      builder.append(", dateCreated=").append(dateCreated);
      builder.append(", dateModified=").append(dateModified);
      builder.append(", hideExpiryDate=").append(hideExpiryDate);
      builder.append('}');
      return builder.toString();
   }
}
