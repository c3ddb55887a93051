/*
 * Maps one row of the biller_type table through ORMLite and carries the same fields across Android
 * Parcels. writeToParcel and the Parcel constructor share one fixed field order, and CREATOR
 * relies on it. Colors are stored as strings and only become Android color ints when read, through
 * getColorCode and toColorCode. Equality and hashing depend on the name alone.
 * getDefaultBillerType builds an in-memory instance whose id and order equal
 * BILLER_TYPE_ID_OTHERS.
 */
package com.branevex.db.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "biller_type")
@BackedUp
public class BillerType extends BaseObject implements Parcelable,Serializable {

    /**
     * Miscellaneous biller type
     */
    public static final int  BILLER_TYPE_ID_OTHERS = 12;
    /**
     * Credit card biller type
     */
    public static final int  BILLER_TYPE_ID_CREDIT_CARD = 1;
    /**
     * Internet biller type
     */
    public static final int  BILLER_TYPE_ID_INTERNET = 3;
    /**
     * Dongle biller type
     */
    public static final int  BILLER_TYPE_ID_DONGLE = 2;
    /**
     * Landline biller type
     */
    public static final int  BILLER_TYPE_ID_LANDLINE = 5;
    /**
     * Mobile biller type
     */
    public static final int  BILLER_TYPE_ID_MOBILE = 4;

    /**
     * With allowGeneratedIdInsert, a row keeps an id set beforehand, such as 12 from
     * getDefaultBillerType, while a row left at 0 gets an id generated by the database.
     */
    @DatabaseField(allowGeneratedIdInsert = true,generatedId=true)
    int id;

    @DatabaseField(canBeNull=false,columnName="name")
    String name;

    @DatabaseField(columnName = "description")
    String description;

    /**
     * Defaults to fully transparent black so the non-null column is always filled; parsing it
     * gives the color int 0.
     */
    @DatabaseField(canBeNull = false,columnName = "colorCode")
    String colorCode = "#00000000";

    @DatabaseField(columnName = "drawable")
    String drawable;

    @DatabaseField(canBeNull = false,columnName = "date_created")
    Date dateCreated = new Date();

    @DatabaseField(canBeNull = false,columnName = "date_modified")
    Date dateModified = new Date();

    @DatabaseField
    int order;

    @DatabaseField
    boolean enabled = true;

    public BillerType(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change on one side must
     * be mirrored on the other or later fields come from the wrong positions.
     */
    BillerType(Parcel in) {
        id            =  in.readInt();
        name          =  in.readString();
        description   =  in.readString();
        colorCode     =  in.readString();
        drawable      =  in.readString();
        // enabled travels as the text "true" or "false"; Boolean.parseBoolean yields false for
        // anything else, null included.
        enabled       =  Boolean.parseBoolean(in.readString());
        order         =  in.readInt();

        long dateCreated = in.readLong();
        // A 0 is the marker writeToParcel uses for a null date, so a null date and a date exactly
        // at the epoch both come back as null.
        this.dateCreated = dateCreated > 0?new Date(dateCreated):null;
        long dateModified = in.readLong();
        this.dateModified = dateModified > 0?new Date(dateModified):null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(colorCode);
        dest.writeString(drawable);
        dest.writeString(Boolean.toString(enabled));
        dest.writeInt(order);
        // Null dates are written as 0, which the constructor turns back into null.
        dest.writeLong(dateCreated!=null?dateCreated.getTime():0);
        dest.writeLong(dateModified!=null?dateModified.getTime():0);
    }

    public static final Parcelable.Creator<BillerType> CREATOR = new Parcelable.Creator<BillerType>() {
        @Override
        public BillerType createFromParcel(Parcel source) {
            return new BillerType(source);
        }

        @Override
        public BillerType[] newArray(int size) {
            return new BillerType[size];
        }
    };


    /**
     * Only name decides equality, so two billers with different ids but the same name are equal;
     * hashCode uses the same single field so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BillerType)) return false;

        BillerType that = (BillerType) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BillerType{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", colorCode='").append(colorCode).append('\'');
        sb.append(", drawable='").append(drawable).append('\'');
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", order=").append(order);
        sb.append(", enabled=").append(enabled);
        sb.append('}');
        return sb.toString();
    }



    /**
     * Any exception from Color.parseColor falls back to 0 (transparent black) instead of
     * propagating; for example, "#FF9DA6A3" parses to 0xFF9DA6A3, while a malformed string gives
     * 0.
     */
    public int  toColorCode(String strColor) {
        int colorCode = 0;
        try {
            colorCode = Color.parseColor(strColor);
        } catch (Exception ex) {
        }

        return colorCode;
    }


    /**
     * Unlike the other getters, this returns the parsed int rather than the stored string, which
     * setColorCode takes.
     */
    public int getColorCode() {
        return  toColorCode(colorCode);
    }

    /**
     * The fixed dates and values mean every call produces instances with identical fields, which
     * compare equal by name.
     */
    public static BillerType getDefaultBillerType(){
        BillerType billerType = new BillerType();
        billerType.setId(12);
        billerType.setName("Others");
        billerType.setDrawable("icon_lg_bill_others");
        billerType.setColorCode("#FF9DA6A3");
        billerType.setOrder(12);
        billerType.setEnabled(true);
        billerType.setDateCreated(new Date(1424934956000L));
        billerType.setDateModified(new Date(1424934956000L));
        return billerType;
    }

}
