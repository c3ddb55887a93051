/*
 * Maps one row of the split_group_member table through ORMLite and Gson. The row ties a person,
 * with a phone number, name, emails and pictures, to a split group through splitGroupId, and
 * carries active/added/removed and sync state. It also holds working values for the UI that have
 * no @DatabaseField: split amount, dealt-with, deleted-from-transaction, paid-for-split and
 * new-member. Those values and the remote profile picture are never parcelled and never copied by
 * copyFrom, so they return to their defaults after a Parcel round trip. Equality rests on the
 * member id, group id and phone number.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.StringUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "split_group_member")
@BackedUp
public class SplitGroupMember extends BaseObject implements Parcelable, Serializable {

    /**
     * Primary key of the table; the JSON key is "id".
     */
    @SerializedName("id")
    @DatabaseField(columnName = "split_group_member_id", id = true)
    private String splitGroupMemberId;

    @DatabaseField(columnName = "split_group_id")
    private String splitGroupId;

    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "emails")
    private String emails;

    /**
     * JSON calls this "profilePicture". It has no accessor here, and writeToParcel, the Parcel
     * constructor and copyFrom all leave it out.
     */
    @SerializedName("profilePicture")
    @DatabaseField(columnName = "remote_profile_picture")
    private String remoteProfilePicture;

    @DatabaseField(columnName = "local_profile_picture")
    private String localProfilePicture;

    /**
     * Starts as true, so a member built with new is active until setIsActive(false). A loaded row
     * or an unparcelled object replaces this value.
     */
    @DatabaseField(columnName = "is_active")
    private boolean isActive = true;

    @DatabaseField(columnName = "added_by")
    private String addedBy;

    @DatabaseField(columnName = "removed_by")
    private String removedBy;

    @DatabaseField
    private boolean deleted;

    @DatabaseField
    private boolean synced;

    @SerializedName("clientDateCreated")
    @DatabaseField(columnName = "date_created")
    private long dateCreated;

    @SerializedName("clientDateModified")
    @DatabaseField(columnName = "date_modified")
    private long dateModified;

    @DatabaseField(columnName = "dont_sync")
    private boolean dontSync;

    //will not be saved to db, only to be used via ui
    double splitAmount;

    boolean dealtWith;

    boolean deletedFromTransaction;

    boolean paidForSplit;

    /**
     * Also not persisted or parcelled; of the methods here, only toString shows it.
     */
    private boolean newMember;

    public SplitGroupMember() {}

    public String getSplitGroupMemberId() {
        return splitGroupMemberId;
    }

    public void setSplitGroupMemberId(String splitGroupMemberId) {
        this.splitGroupMemberId = splitGroupMemberId;
    }

    public String getSplitGroupId() {
        return splitGroupId;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Reads the same field as isActive(); copyFrom uses this form.
     */
    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public String getRemovedBy() {
        return removedBy;
    }

    public void setRemovedBy(String removedBy) {
        this.removedBy = removedBy;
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

    /**
     * If the name is not empty and, once lowercased and trimmed, ends with "last", returns
     * getFirstName() instead of the full name. For example, "Sam Last" gives "Sam", while "Sam
     * Lee" is returned unchanged. The test matches only the end of the text, so "Ann Blast" also
     * gives "Ann". An empty or null name is returned as it is.
     */
    public String getName() {
        if (StringUtils.isNotEmpty(name)) {
            return name.toLowerCase().trim().endsWith("last") ? getFirstName() : name;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public String getLocalProfilePicture() {
        return localProfilePicture;
    }

    public void setLocalProfilePicture(String localProfilePicture) {
        this.localProfilePicture = localProfilePicture;
    }

    public boolean isActive() {
        return isActive;
    }

    public double getSplitAmount() {
        return splitAmount;
    }

    public void setSplitAmount(double splitAmount) {
        this.splitAmount = splitAmount;
    }

    public boolean isDealtWith() {
        return dealtWith;
    }

    public void setDealtWith(boolean dealtWith) {
        this.dealtWith = dealtWith;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeletedFromTransaction() {
        return deletedFromTransaction;
    }

    public void setDeletedFromTransaction(boolean deletedFromTransaction) {
        this.deletedFromTransaction = deletedFromTransaction;
    }

    public boolean isDontSync() {
        return dontSync;
    }

    public void setDontSync(boolean dontSync) {
        this.dontSync = dontSync;
    }

    public boolean isPaidForSplit() {
        return paidForSplit;
    }

    public void setPaidForSplit(boolean paidForSplit) {
        this.paidForSplit = paidForSplit;
    }

    /**
     * Returns the text before the first space: "Sam Lee" gives "Sam". A name with no space comes
     * back whole, and a null name gives "". A name that starts with a space gives "", because the
     * space is at index 0.
     */
    public String getFirstName() {
        String firstName = "";
        if (name != null) {
            int indexOfSpace = name.indexOf(" ");
            firstName = indexOfSpace != -1 ? name.substring(0, indexOfSpace) : name;
        }
        return firstName;
    }

    @Override
    public String toString() {
        return "SplitGroupMember{" +
                "splitGroupMemberId='" + splitGroupMemberId + '\'' +
                ", splitGroupId='" + splitGroupId + '\'' +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", emails='" + emails + '\'' +
                ", remoteProfilePicture='" + remoteProfilePicture + '\'' +
                ", localProfilePicture='" + localProfilePicture + '\'' +
                ", isActive=" + isActive +
                ", addedBy='" + addedBy + '\'' +
                ", removedBy='" + removedBy + '\'' +
                ", deleted=" + deleted +
                ", synced=" + synced +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", dontSync=" + dontSync +
                ", splitAmount=" + splitAmount +
                ", dealtWith=" + dealtWith +
                ", deletedFromTransaction=" + deletedFromTransaction +
                ", newMember=" + newMember +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 14 fields, nine strings, four booleans as 1/0 ints and two longs, in the order the
     * Parcel constructor reads. The raw name field is written, not getName(). The remote picture
     * and the UI-only fields are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.splitGroupMemberId);
        dest.writeString(this.splitGroupId);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.name);
        dest.writeString(this.emails);
        dest.writeString(this.localProfilePicture);
        dest.writeInt(this.isActive ? 1 : 0);
        dest.writeString(this.addedBy);
        dest.writeString(this.removedBy);
        dest.writeInt(this.deleted ? 1 : 0);
        dest.writeInt(this.synced ? 1 : 0);
        dest.writeLong(this.dateCreated);
        dest.writeLong(this.dateModified);
        dest.writeInt(this.dontSync ? 1 : 0);
    }

    /**
     * Android finds this by the exact name CREATOR when it rebuilds a SplitGroupMember from a
     * Parcel.
     */
    public static final Parcelable.Creator<SplitGroupMember> CREATOR = new Parcelable.Creator<SplitGroupMember>() {
        public final SplitGroupMember createFromParcel(Parcel in) {
            return new SplitGroupMember(in);
        }

        public final SplitGroupMember[] newArray(int size) {
            return new SplitGroupMember[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel, with any nonzero int as true. Fields that are not
     * in the parcel keep their initializer values: splitAmount is 0, and the UI flags and
     * newMember are false.
     */
    SplitGroupMember(Parcel in) {
        this.splitGroupMemberId = in.readString();
        this.splitGroupId = in.readString();
        this.phoneNumber = in.readString();
        this.name = in.readString();
        this.emails = in.readString();
        this.localProfilePicture = in.readString();
        this.isActive = in.readInt() != 0;
        this.addedBy = in.readString();
        this.removedBy = in.readString();
        this.deleted = in.readInt() != 0;
        this.synced = in.readInt() != 0;
        this.dateCreated = in.readLong();
        this.dateModified = in.readLong();
        this.dontSync = in.readInt() != 0;
    }

    /**
     * Two members are equal when the member id, group id and phone number all match, with two
     * nulls counted as a match. The name, emails and active state are ignored, so a renamed copy
     * of a member still equals the original.
     */
    @Override
    public boolean equals(Object obj) {
        boolean areSame = true;
        if (this == obj) {
            areSame = true;
        } else if (!(obj instanceof SplitGroupMember)) {
            areSame = false;
        } else {
            SplitGroupMember newObj = (SplitGroupMember) obj;
            if (splitGroupMemberId == null ? newObj.getSplitGroupMemberId() != null : !splitGroupMemberId.equals(newObj.getSplitGroupMemberId())) {
                areSame = false;
            } else if (splitGroupId == null ? newObj.getSplitGroupId() != null : !splitGroupId.equals(newObj.getSplitGroupId())) {
                areSame = false;
            } else if (phoneNumber == null ? newObj.getPhoneNumber() != null : !phoneNumber.equals(newObj.getPhoneNumber())) {
                areSame = false;
            }
        }
        return areSame;
    }

    /**
     * Hashes the same three fields that equals compares, skipping nulls, so equal members always
     * hash alike.
     */
    @Override
    public int hashCode() {
        // standard implementation for hash code
        int hashcode = 0;

        if (splitGroupMemberId != null)
            hashcode += splitGroupMemberId.hashCode();
        if (splitGroupId != null)
            hashcode = 31 * hashcode + splitGroupId.hashCode();
        if (phoneNumber != null)
            hashcode = 31 * hashcode + phoneNumber.hashCode();
        return hashcode;
    }

    /**
     * Overwrites this object's persisted fields from the argument, so the argument must not be
     * null. The name comes through getName(), not the raw field, so a source named "Sam Last"
     * leaves this object named "Sam". The remote picture, the UI-only values and newMember keep
     * this object's own values.
     */
    public void copyFrom(SplitGroupMember splitGroupMember) {
        this.splitGroupMemberId = splitGroupMember.getSplitGroupMemberId();
        this.splitGroupId = splitGroupMember.getSplitGroupId();
        this.phoneNumber = splitGroupMember.getPhoneNumber();
        this.name = splitGroupMember.getName();
        this.emails = splitGroupMember.getEmails();
        this.localProfilePicture = splitGroupMember.getLocalProfilePicture();
        this.isActive = splitGroupMember.getIsActive();
        this.addedBy = splitGroupMember.getAddedBy();
        this.removedBy = splitGroupMember.getRemovedBy();
        this.deleted = splitGroupMember.isDeleted();
        this.synced = splitGroupMember.isSynced();
        this.dateCreated = splitGroupMember.getDateCreated();
        this.dateModified = splitGroupMember.getDateModified();
        this.dontSync = splitGroupMember.isDontSync();
    }

    public boolean isNewMember() {
        return newMember;
    }

    public void setNewMember(boolean newMember) {
        this.newMember = newMember;
    }

}
