/*
 * Maps one row of the split_group table through ORMLite and Gson, and carries the group between
 * Android components as a Parcel. Through ContactType, it also presents a group like a contact, by
 * name and picture URI. Besides the name and picture, a row holds audit data (creator, modifier,
 * created and modified times), sync state (synced, dontSync, deleted), the last reminder time and
 * a pending amount. writeToParcel and the Parcel constructor move all fourteen persisted fields in
 * one shared order. equals and hashCode use only the id and the group name.
 */
package com.branevex.db.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "split_group")
@BackedUp
public class SplitGroup extends BaseObject implements Parcelable, ContactType, Serializable {

    /**
     * Primary key of the table; the JSON key is "id".
     */
    @SerializedName("id")
    @DatabaseField(columnName = "split_group_id", id = true)
    private String splitGroupId;

    @DatabaseField(columnName = "group_name")
    private String groupName;

    @DatabaseField(columnName = "group_picture_uri")
    private String groupPictureUri;

    @DatabaseField(columnName = "adhoc")
    private boolean adhoc;

    @DatabaseField(columnName = "created_by")
    private String createdBy;

    @DatabaseField(columnName = "modified_by")
    private String modifiedBy;

    /**
     * This column and synced carry no explicit name, so ORMLite uses the field names.
     */
    @DatabaseField
    private boolean deleted;

    @DatabaseField
    private boolean synced;

    /**
     * Known as "clientDateCreated" in JSON and date_created in the table; dateModified follows the
     * same pattern.
     */
    @SerializedName("clientDateCreated")
    @DatabaseField(columnName = "date_created")
    private long dateCreated;

    @SerializedName("clientDateModified")
    @DatabaseField(columnName = "date_modified")
    private long dateModified;

    @DatabaseField(columnName = "dont_sync")
    private boolean dontSync;

    @DatabaseField(columnName = "group_profile_pic_present")
    private boolean groupProfilePicPresent;

    @DatabaseField(columnName = "last_reminder_date")
    private long lastReminderDate;

    /**
     * Stored as a double in its own column; nothing in this class derives it from other values.
     */
    @DatabaseField(columnName = "pending_amount")
    private double pendingAmount;

    /**
     * No-argument constructor that ORMLite uses to build objects from rows.
     */
    public SplitGroup() {}

    public String getSplitGroupId() {
        return splitGroupId;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPictureUri() {
        return groupPictureUri;
    }

    public void setGroupPictureUri(String groupPictureUri) {
        this.groupPictureUri = groupPictureUri;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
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

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isAdhoc() {
        return adhoc;
    }

    public void setAdhoc(boolean adhoc) {
        this.adhoc = adhoc;
    }

    public boolean isDontSync() {
        return dontSync;
    }

    public void setDontSync(boolean dontSync) {
        this.dontSync = dontSync;
    }

    public boolean isGroupProfilePicPresent() {
        return groupProfilePicPresent;
    }

    public void setGroupProfilePicPresent(boolean groupProfilePicPresent) {
        this.groupProfilePicPresent = groupProfilePicPresent;
    }

    public long getLastReminderDate() {
        return lastReminderDate;
    }

    public void setLastReminderDate(long lastReminderDate) {
        this.lastReminderDate = lastReminderDate;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }

    public void setPendingAmount(double pendingAmount) {
        this.pendingAmount = pendingAmount;
    }

    @Override
    public String toString() {
        return "SplitGroup{" +
                "splitGroupId='" + splitGroupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupPictureUri='" + groupPictureUri + '\'' +
                ", adhoc=" + adhoc +
                ", createdBy='" + createdBy + '\'' +
                ", modifiedBy='" + modifiedBy + '\'' +
                ", deleted=" + deleted +
                ", synced=" + synced +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", dontSync=" + dontSync +
                ", groupProfilePicPresent=" + groupProfilePicPresent +
                ", lastReminderDate=" + lastReminderDate +
                ", pendingAmount=" + pendingAmount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout that the Parcel constructor must mirror. It holds three strings,
     * then one boolean, two strings, two booleans, two longs, two booleans, a long and a double.
     * Each of the five booleans is sent as an int, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.splitGroupId);
        dest.writeString(this.groupName);
        dest.writeString(this.groupPictureUri);
        dest.writeInt(this.adhoc ? 1 : 0);
        dest.writeString(this.createdBy);
        dest.writeString(this.modifiedBy);
        dest.writeInt(this.deleted ? 1 : 0);
        dest.writeInt(this.synced ? 1 : 0);
        dest.writeLong(this.dateCreated);
        dest.writeLong(this.dateModified);
        dest.writeInt(this.dontSync ? 1 : 0);
        dest.writeInt(this.groupProfilePicPresent ? 1 : 0);
        dest.writeLong(this.lastReminderDate);
        dest.writeDouble(this.pendingAmount);
    }

    /**
     * Android finds this by its exact name when it unparcels a SplitGroup, so the name and
     * modifiers must not change.
     */
    public static final Parcelable.Creator<SplitGroup> CREATOR = new Parcelable.Creator<SplitGroup>() {
        public final SplitGroup createFromParcel(Parcel in) {
            return new SplitGroup(in);
        }

        public final SplitGroup[] newArray(int size) {
            return new SplitGroup[size];
        }
    };

    /**
     * Reads back in exactly the writeToParcel order, and any nonzero int becomes true. A field
     * added to only one of the two methods shifts all later reads.
     */
    SplitGroup(Parcel in) {
        this.splitGroupId = in.readString();
        this.groupName = in.readString();
        this.groupPictureUri = in.readString();
        this.adhoc = in.readInt() != 0;
        this.createdBy = in.readString();
        this.modifiedBy = in.readString();
        this.deleted = in.readInt() != 0;
        this.synced = in.readInt() != 0;
        this.dateCreated = in.readLong();
        this.dateModified = in.readLong();
        this.dontSync = in.readInt() != 0;
        this.groupProfilePicPresent = in.readInt() != 0;
        this.lastReminderDate = in.readLong();
        this.pendingAmount = in.readDouble();
    }

    /**
     * Only the id and the group name decide equality. Two objects with id "g1" and name "Trip" are
     * equal even when one has pendingAmount 0 and the other 40.5, or when their deleted flags
     * differ. Two null values match, and a null never matches a non-null value.
     */
    @Override
    public boolean equals(Object obj) {
        boolean areSame = true;
        if (this == obj) {
            areSame = true;
        } else if (!(obj instanceof SplitGroup)) {
            areSame = false;
        } else {
            SplitGroup newObj = (SplitGroup) obj;
            if (splitGroupId != null ? !splitGroupId.equals(newObj.getSplitGroupId())
                    : newObj.getSplitGroupId() != null) {
                areSame = false;
            } else if (groupName != null ? !groupName.equals(newObj.getGroupName())
                    : newObj.getGroupName() != null) {
                areSame = false;
            }
        }
        return areSame;
    }

    /**
     * Uses the same two fields as equals, so equal groups hash alike. With a null id and the name
     * "Trip", the result is 31 * 0 + "Trip".hashCode(), which is just the name's hash.
     */
    @Override
    public int hashCode() {
        // standard implementation for hash code
        int hashcode = 0;

        if (splitGroupId != null)
            hashcode += splitGroupId.hashCode();
        if (groupName != null)
            hashcode = 31 * hashcode + groupName.hashCode();
        return hashcode;
    }

    /**
     * Always returns null, so through ContactType a group supplies its picture only as the URI
     * from getProfilePictureUri.
     */
    @Override
    public Bitmap getProfileBitmap() {
        return null;
    }

    /**
     * Exposes the stored group picture URI through the ContactType method name.
     */
    @Override
    public String getProfilePictureUri() {
        return groupPictureUri;
    }

    @Override
    public String getName() {
        return groupName;
    }
}
