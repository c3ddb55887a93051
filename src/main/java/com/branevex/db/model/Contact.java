/*
 * Models one contact as an ORMLite row in the "contact" table, keyed by phone number, that can
 * also travel as JSON, through a Parcel or through Java serialization. Display logic derives a
 * first name and a phone number without the "+91" prefix from the stored strings. writeToParcel
 * and the Parcel constructor must read and write fields in the same order. equals and hashCode
 * look only at the phone number, the name, the aliases, the picture fields, the emails and isMe.
 * The profile bitmap lives only in memory and is neither a column nor parcelled.
 */
package com.branevex.db.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.StringUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "contact")
@BackedUp
public class Contact extends BaseObject implements Parcelable, ContactType, Serializable {


   /**
    * The phone number is the primary key, so two saved contacts cannot share one.
    */
   @DatabaseField(id = true, columnName = "phone_number")
   private String phoneNumber;

   @DatabaseField(columnName = "name")
   private String name;

   @DatabaseField(columnName = "aliases")
   private String aliases;

   @DatabaseField(columnName = "profile_picture_uri")
   private String profilePictureUri;

   @DatabaseField(columnName = "profile_picture_alternates")
   private String profilePictureAlternates;

   @DatabaseField(columnName = "emails")
   private String emails;

   /**
    * The column definition keeps the flag non-null and false on rows inserted without it.
    */
   @DatabaseField(columnName = "is_me", columnDefinition = "boolean not null default false")
   private boolean isMe;

   @DatabaseField
   private boolean synced;

   /**
    * Stored as a long with default 0; in JSON the key is "clientDateCreated" rather than the field
    * name.
    */
   @SerializedName("clientDateCreated")
   @DatabaseField(columnDefinition = "long not null default 0")
   private long dateCreated;

   /**
    * Same handling as dateCreated, sent in JSON as "clientDateModified".
    */
   @SerializedName("clientDateModified")
   @DatabaseField(columnDefinition = "long not null default 0")
   private long dateModified;

   @DatabaseField(columnName = "verified")
   private boolean verified;

   @DatabaseField(columnName = "send_loan_notification")
   private boolean sendLoanNotification;

   public Contact() {}


   public String getPhoneNumber() {
      return phoneNumber;
   }


   /**
    * Drops only a leading "+91": "+919876543210" gives "9876543210", while "09876543210" and null
    * are returned unchanged.
    */
   public String getStrippedPhoneNumber() {
      String pNum = phoneNumber;
      if (pNum != null && pNum.startsWith("+91"))
         pNum = pNum.substring(3);
      return pNum;
   }

   public void setPhoneNumber(String phoneNumber) {
      this.phoneNumber = phoneNumber;
   }

   @Override
   public String getName() {
      // Names ending in "last" are shown by their first name only
      if (StringUtils.isNotEmpty(name) && name.toLowerCase().trim().endsWith("last")) {
         // The check trims and lowercases, so "Ravi Last" yields "Ravi", and "Ravilast" has no
         // space and yields the whole "Ravilast".
         return getFirstName();
      }

      return name;
   }


   /**
    * Returns the text before the first space, e.g. "Asha Rao Kumar" gives "Asha"; a name without a
    * space is returned whole, and a null name gives "".
    */
   public String getFirstName() {
      String firstName = "";

      if (name != null) {
         int spaceIndex = name.indexOf(" ");
         firstName = (spaceIndex != -1) ? name.substring(0, spaceIndex) : name;
      }

      return firstName;
   }


   public void setName(String name) {
      this.name = name;
   }

   public String getAliases() {
      return aliases;
   }

   public void setAliases(String aliases) {
      this.aliases = aliases;
   }

   @Override
   public String getProfilePictureUri() {
      return profilePictureUri;
   }


   public void setProfilePictureUri(String profilePictureUri) {
      this.profilePictureUri = profilePictureUri;
   }

   /**
    * Alias of getProfilePictureUri; both read and write the same profilePictureUri field.
    */
   public String getProfilePicture() {
      return profilePictureUri;
   }


   public void setProfilePicture(String profilePicture) {
      this.profilePictureUri = profilePicture;
   }

   public String getProfilePictureAlternates() {
      return profilePictureAlternates;
   }


   public void setProfilePictureAlternates(String profilePictureAlternates) {
      this.profilePictureAlternates = profilePictureAlternates;
   }


   public String getEmails() {
      return emails;
   }

   public void setEmails(String emails) {
      this.emails = emails;
   }

   public boolean getIsMe() {
      return isMe;
   }


   public void setIsMe(boolean isMe) {
      this.isMe = isMe;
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

   public boolean isVerified() {
      return verified;
   }


   public void setVerified(boolean verified) {
      this.verified = verified;
   }


   public boolean isSendLoanNotification() {
      return sendLoanNotification;
   }


   public void setSendLoanNotification(boolean sendLoanNotification) {
      this.sendLoanNotification = sendLoanNotification;
   }

   @Override
   public String toString() {
      return "Contact{" +
              "phoneNumber='" + phoneNumber + '\'' +
              ", name='" + name + '\'' +
              ", aliases='" + aliases + '\'' +
              ", profilePictureUri='" + profilePictureUri + '\'' +
              ", profilePictureAlternates='" + profilePictureAlternates + '\'' +
              ", emails='" + emails + '\'' +
              ", isMe=" + isMe +
              ", synced=" + synced +
              ", dateCreated=" + dateCreated +
              ", dateModified=" + dateModified +
              ", verified=" + verified +
              ", sendLoanNotification=" + sendLoanNotification +
              '}';
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // Booleans go out as int 1 or 0 and dates as raw longs; a new field must be added at the
      // same position here and in the Parcel constructor.
      parcel.writeString(phoneNumber);
      parcel.writeString(name);
      parcel.writeString(aliases);
      parcel.writeString(profilePictureUri);
      parcel.writeString(profilePictureAlternates);
      parcel.writeString(emails);
      parcel.writeInt(isMe ? 1 : 0);
      parcel.writeInt(synced ? 1 : 0);
      parcel.writeLong(dateCreated);
      parcel.writeLong(dateModified);
      parcel.writeInt(verified ? 1 : 0);
      parcel.writeInt(sendLoanNotification ? 1 : 0);
   }


   /**
    * Android uses this static CREATOR to rebuild Contact objects and arrays from a Parcel.
    */
   public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
      public final Contact createFromParcel(Parcel parcel) {
         return new Contact(parcel);
      }

      public final Contact[] newArray(int len) {
         return new Contact[len];
      }
   };


   Contact(Parcel parcel) {
      phoneNumber = parcel.readString();
      name = parcel.readString();
      aliases = parcel.readString();
      profilePictureUri = parcel.readString();
      profilePictureAlternates = parcel.readString();
      emails = parcel.readString();
      // Any non-zero int reads back as true, matching the 1/0 written in writeToParcel.
      isMe = (parcel.readInt() != 0);
      synced = (parcel.readInt() != 0);
      dateCreated = parcel.readLong();
      dateModified = parcel.readLong();
      verified = (parcel.readInt() != 0);
      sendLoanNotification = (parcel.readInt() != 0);
   }


   @Override
   public boolean equals(Object o) {
      // Each string is compared null-safely, so two nulls match; contacts that differ only in
      // synced, dates, verified or sendLoanNotification still count as equal.
      if (this == o)
         return true;
      if (!(o instanceof Contact))
         return false;

      Contact another = (Contact)o;


      if (this.phoneNumber == null ? another.phoneNumber != null : !this.phoneNumber.equals(another.phoneNumber))
         return false;


      if (this.name == null ? another.name != null : !this.name.equals(another.name))
         return false;


      if (this.aliases == null ? another.aliases != null : !this.aliases.equals(another.aliases))
         return false;


      if (this.profilePictureUri == null ? another.profilePictureUri != null : !this.profilePictureUri.equals(another.profilePictureUri))
         return false;


      if (this.profilePictureAlternates == null ? another.profilePictureAlternates != null : !this.profilePictureAlternates.equals(another.profilePictureAlternates))
         return false;


      if (this.emails == null ? another.emails != null : !this.emails.equals(another.emails))
         return false;


      if (this.isMe != another.getIsMe())
         return false;


      return true;
   }

   @Override
   public int hashCode() {
      // Hashes the same fields equals compares, keeping equal contacts on equal hashes; a null
      // field is skipped instead of folded in, and the phone number's hash is the starting value.
      int result = 0;

      if (phoneNumber != null)
         result += phoneNumber.hashCode();


      if (name != null)
         result = result * 31 + name.hashCode();


      if (aliases != null)
         result = result * 31 + aliases.hashCode();


      if (profilePictureUri != null)
         result = result * 31 + profilePictureUri.hashCode();


      if (profilePictureAlternates != null)
         result = result * 31 + profilePictureAlternates.hashCode();


      if (emails != null)
         result = result * 31 + emails.hashCode();


      result = result * 31 + (isMe ? 1 : 0);

      return result;
   }


   /**
    * Kept only in memory with no database column; not parcelled, and marked for Gson as not to be
    * serialized.
    */
   private @Expose(serialize = false)
   Bitmap profileBitmap;

   public void setProfileBitmap(Bitmap bitmap) {
      this.profileBitmap = bitmap;
   }

   public Bitmap getProfileBitmap() {
      return this.profileBitmap;
   }

}
