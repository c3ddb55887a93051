/*
 * Models one ORMLite row in "contact_email" that pairs an int contact id with one email address.
 * The object can be parcelled, and writeToParcel and the Parcel constructor share the order
 * contact id, then email. equals and hashCode both use the two fields, so two rows with the same
 * contact and address match.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "contact_email")
public class ContactEmail extends BaseObject implements Parcelable, Serializable {


   /**
    * Plain int column; nothing here ties it to a Contact, whose key is a phone number string.
    */
   @DatabaseField(columnName = "contact_id")
   private int contactId;


   @DatabaseField(columnName = "email")
   private String email;


   public ContactEmail() {}


   public ContactEmail(int contactId, String email) {
      this.contactId = contactId;
      this.email = email;
   }


   public int getContactId() {
      return contactId;
   }


   public void setContactId(int contactId) {
      this.contactId = contactId;
   }

   public String getEmail() {
      return email;
   }


   public void setEmail(String email) {
      this.email = email;
   }


   @Override
   public String toString() {
      return "ContactEmail{" +
              "contactId=" + contactId +
              ", email='" + email + '\'' +
              '}';
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(contactId);
      parcel.writeString(email);
   }


   public static final Creator<ContactEmail> CREATOR = new Creator<ContactEmail>() {
      public final ContactEmail createFromParcel(Parcel parcel) {
         return new ContactEmail(parcel);
      }

      public final ContactEmail[] newArray(int len) {
         return new ContactEmail[len];
      }
   };


   /**
    * Must read in the exact order writeToParcel writes: contact id first, then email.
    */
   ContactEmail(Parcel parcel) {
      contactId = parcel.readInt();
      email = parcel.readString();
   }


   @Override
   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (!(o instanceof ContactEmail))
         return false;

      ContactEmail another = (ContactEmail)o;

      if (this.contactId != another.getContactId())
         return false;

      // Null-safe: two null emails match, while null against a value does not.
      if (this.email != null ? !this.email.equals(another.getEmail()) : another.getEmail() != null)
         return false;

      return true;
   }


   @Override
   public int hashCode() {
      // Starts from the email's hash, or 0 when null, then folds in the contact id.
      int result = email != null ? email.hashCode() : 0;

      result = result * 31 + contactId;

      return result;
   }
}
