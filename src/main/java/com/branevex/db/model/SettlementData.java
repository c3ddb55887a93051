/*
 * Stores a settlement record in the settlement_data table, keyed by a string id. Lombok generates
 * the accessors, and Gson names map the id and the two timestamps to their JSON keys. The object
 * also travels as a Parcelable through SettlementDataCreator, with writeToParcel and the Parcel
 * constructor handling the same five fields in the same order. equals and hashCode use only
 * settlementDataId and splitGroupId.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "settlement_data")
public class SettlementData extends BaseObject implements Parcelable, Serializable {

    /**
     * The primary key column is settlement_data_id, and the JSON key is "id". With id = true,
     * ORMLite expects the caller to supply the value.
     */
    @Getter
    @Setter
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "settlement_data_id")
    private String settlementDataId;

    @Getter
    @Setter
    @DatabaseField(columnName = "split_group_id")
    private String splitGroupId;

    @Getter
    @Setter
    @DatabaseField
    private boolean synced;

    /**
     * Held as a long rather than a Date. The constructor leaves it at 0, and the parcel copies the
     * raw number unchanged.
     */
    @Getter
    @Setter
    @SerializedName("clientDateCreated")
    @DatabaseField(columnName = "date_created")
    private long dateCreated;

    @Getter
    @Setter
    @SerializedName("clientDateModified")
    @DatabaseField(columnName = "date_modified")
    private long dateModified;

    /**
     * The no-arg constructor ORMLite needs. Every field keeps Java's default: null ids, false, and
     * 0 timestamps.
     */
    public SettlementData() {
    }

    @Override
    public String toString() {
        return "Contact{" +
                "settlementDataId=" + settlementDataId +
                ", splitGroupId=" + splitGroupId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(settlementDataId);
        parcel.writeString(splitGroupId);
        // Written as 1 or 0. The constructor reads any nonzero int back as true.
        parcel.writeInt(synced ? 1 : 0);
        parcel.writeLong(dateCreated);
        parcel.writeLong(dateModified);
    }


    public static final Parcelable.Creator<SettlementData> CREATOR = new SettlementDataCreator();

    SettlementData(Parcel source) {
        this.settlementDataId = source.readString();
        this.splitGroupId = source.readString();
        this.synced = source.readInt() == 0 ? false : true;
        this.dateCreated = source.readLong();
        this.dateModified = source.readLong();
    }

    /**
     * Both ids are compared, and a null id equals only another null id.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retVal = true;
        if (this != obj) {
            if (obj instanceof SettlementData) {
                SettlementData contact = (SettlementData) obj;
                // Uses the other object's Lombok getters. Each comparison treats two nulls as
                // equal and null against a value as unequal.
                if(null == this.settlementDataId ? null != contact.getSettlementDataId() : !this.settlementDataId.equals(contact.getSettlementDataId())) {
                    retVal = false;
                }
                else if(null == this.splitGroupId ? null != contact.getSplitGroupId() : !this.splitGroupId.equals(contact.getSplitGroupId())) {
                    retVal = false;
                }
            }
            else {
                retVal = false;
            }
        }
        return retVal;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals checks, so equal objects share a hash. With a
        // settlementDataId hash of 5 and a splitGroupId hash of 2, the result is 5 * 31 + 2 = 157.
        // A null settlementDataId contributes nothing, so the result is just 2.
        int retVal = 0;
        if(null != this.settlementDataId) {
            retVal += this.settlementDataId.hashCode();
        }
        if(null != this.splitGroupId) {
            retVal = retVal * 31 + this.splitGroupId.hashCode();
        }
        return retVal;
    }
}
