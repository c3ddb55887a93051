/*
 * Maps one row of the category table through ORMLite, renames two fields for Gson, and carries all
 * fields across Android Parcels. writeToParcel and the Parcel constructor share one fixed order.
 * Column definitions give SQL defaults for type, the two weights, the bucket name and textImage.
 * Stored color strings become Android color ints on demand. Text colors pass through toColorCode,
 * which can swap in a configured brand color, while fill colors are handed to Utils.getColorCode.
 * getDefaultCategory builds the in-memory Unknown category, whose categoryId matches
 * CATEGORY_ID_UNKNOWN.
 */
package com.branevex.db.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "category")
@BackedUp
public class Category extends BaseObject implements Parcelable,Serializable{

    /**
     * Allowed bucketName values; the Parcel constructor replaces an empty bucket with
     * CATEGORY_BUCKET_DEFAULT.
     */
    public static final String CATEGORY_BUCKET_CUSTOM ="custom";
    public static final String CATEGORY_BUCKET_DEFAULT ="default";
    public static final String CATEGORY_BUCKET_EXTRA ="extra";

    public static final String CATEGORY_ID_CREDIT_CARD = "2c9f8ce5491ed27301491f9875040879";
    public static final String CATEGORY_ID_DEBIT_CARD = "2c9f8ce5491ed27301491f9fe822087a";

    public static final String CATEGORY_NAME_SPLIT = "Split";

    /**
     * Values held in type; because the column is declared collate nocase, SQLite compares them
     * case-insensitively.
     */
    public static final String CATEGORY_TYPE_TRANSFER = "transfer";
    public static final String CATEGORY_TYPE_TRANSFER_IN = "transfer-in";
    public static final String CATEGORY_TYPE_TRANSFER_OUT = "transfer-out";
    public static final String CATEGORY_TYPE_EXPENSE = "expense";
    public static final String CATEGORY_TYPE_INCOME = "income";
    public static final String CATEGORY_TYPE_OTHER = "other";

    public static final String CHEQUE = "cheque";
    public static final String ONLINE_TRANSFER = "online transfer";

    /**
     * unknown category - default category
     */
    public static final String CATEGORY_ID_UNKNOWN = "2c9f8e9f475907a101475dfe183f0cb8";

    /**
     * Gson swaps the names: this local integer key serializes under "categoryId", while the string
     * categoryId below serializes under "id", so JSON keys are the opposite of the field names.
     */
    @SerializedName("categoryId")
    @DatabaseField(allowGeneratedIdInsert = true,generatedId=true)
    int id;

    @SerializedName("id")
    @DatabaseField
    String categoryId;

    @DatabaseField(canBeNull = false,columnName = "name")
    String name;

    @DatabaseField(columnName = "display_name")
    String displayName;

    @DatabaseField(columnName = "description")
    String description;

    /**
     * Fill colors default to transparent black and text colors to opaque white, so a new category
     * fills its four non-null color columns.
     */
    @DatabaseField(canBeNull = false,columnName = "color")
    String color = "#00000000";

    @DatabaseField(canBeNull = false,columnName = "color_selected")
    String colorSelected = "#00000000";

    @DatabaseField(canBeNull = false,columnName = "txt_color")
    String txtColor = "#FFFFFFFF";

    @DatabaseField(canBeNull = false,columnName = "txt_color_selected")
    String txtColorSelected = "#FFFFFFFF";

    @DatabaseField(columnName = "icon_file_name")
    String iconFileName;

    @DatabaseField(canBeNull = false,columnName = "date_created")
    Date dateCreated = new Date();

    @DatabaseField(canBeNull = false,columnName = "date_modified")
    Date dateModified = new Date();

    @DatabaseField(canBeNull = false,columnName = "customized")
    boolean customized;

    @DatabaseField
    boolean synced;

    /**
     * collate nocase makes a query for "expense" also match "Expense"; the SQL default repeats the
     * field initializer so rows inserted outside ORMLite still get a type.
     */
    @DatabaseField(canBeNull = false, columnName = "type", columnDefinition = "text collate nocase not null default 'expense'")
    String type = CATEGORY_TYPE_EXPENSE;

    /**
     * orderPriorityWeight and userOrderPriorityWeight are independent ints that stay 0 unless set;
     * getDefaultCategory sets only the first, to -10.
     */
    @DatabaseField(canBeNull = false, columnName = "order_priority_weight", columnDefinition = "int not null default 0")
    int orderPriorityWeight = 0;

    @DatabaseField(canBeNull = false, columnName = "user_order_priority_weight", columnDefinition = "int not null default 0")
    int userOrderPriorityWeight = 0;

    @DatabaseField(canBeNull = false, columnName = "bucket_name", columnDefinition = "varchar(255) not null default 'default'")
    String bucketName = "default";

    @DatabaseField(canBeNull = false,columnName = "text_image", columnDefinition = "boolean not null default false")
    boolean textImage;

    public Category(){
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, with dates as longs and
     * booleans as strings; a change to either side must be mirrored on the other.
     */
    Category(Parcel in) {
        id           =  in.readInt();
        categoryId   =  in.readString();
        name         =  in.readString();
        displayName  =  in.readString();
        description  =  in.readString();
        color        =  in.readString();
        colorSelected = in.readString();
        txtColor      = in.readString();
        txtColorSelected = in.readString();
        iconFileName = in.readString();

        long dateCreated = in.readLong();
        // 0 is the marker for a null date, so null and an epoch date both read back as null.
        this.dateCreated = dateCreated > 0?new Date(dateCreated):null;
        long dateModified = in.readLong();
        this.dateModified = dateModified > 0?new Date(dateModified):null;
        // Booleans arrive as "true" or "false"; any other text, null included, parses to false.
        customized = Boolean.parseBoolean(in.readString());
        synced = Boolean.parseBoolean(in.readString());
        type = in.readString();
        orderPriorityWeight = in.readInt();
        userOrderPriorityWeight = in.readInt();
        bucketName = in.readString();
        // When StringUtils.isEmpty reports the bucket empty, CATEGORY_BUCKET_DEFAULT is used,
        // matching the column default.
        if(StringUtils.isEmpty(bucketName)){
            bucketName = CATEGORY_BUCKET_DEFAULT;
        }
        textImage = Boolean.parseBoolean(in.readString());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColorSelected() {
        return colorSelected;
    }

    public void setColorSelected(String colorSelected) {
        this.colorSelected = colorSelected;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }

    public String getTxtColorSelected() {
        return txtColorSelected;
    }

    public void setTxtColorSelected(String txtColorSelected) {
        this.txtColorSelected = txtColorSelected;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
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

    public boolean isCustomized() {
        return customized;
    }

    public void setCustomized(boolean customized) {
        this.customized = customized;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrderPriorityWeight() {
        return orderPriorityWeight;
    }

    public void setOrderPriorityWeight(int orderPriorityWeight) {
        this.orderPriorityWeight = orderPriorityWeight;
    }

    public int getUserOrderPriorityWeight() {
        return userOrderPriorityWeight;
    }

    public void setUserOrderPriorityWeight(int userOrderPriorityWeight) {
        this.userOrderPriorityWeight = userOrderPriorityWeight;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public boolean isTextImage() {
        return textImage;
    }

    public void setTextImage(boolean textImage) {
        this.textImage = textImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(categoryId);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(description);
        dest.writeString(color);
        dest.writeString(colorSelected);
        dest.writeString(txtColor);
        dest.writeString(txtColorSelected);
        dest.writeString(iconFileName);
        dest.writeLong(dateCreated!=null?dateCreated.getTime():0);
        dest.writeLong(dateModified!=null?dateModified.getTime():0);
        dest.writeString(Boolean.toString(customized));
        dest.writeString(Boolean.toString(synced));
        dest.writeString(type);
        dest.writeInt(orderPriorityWeight);
        dest.writeInt(userOrderPriorityWeight);
        dest.writeString(bucketName);
        dest.writeString(Boolean.toString(textImage));
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Equality depends only on customized, categoryId and name; id, colors, type and weights are
     * ignored, so two rows with different ids can be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;

        Category category = (Category) o;

        if (customized != category.customized) return false;
        if (categoryId != null ? !categoryId.equals(category.categoryId) : category.categoryId != null)
            return false;
        if (name != null ? !name.equals(category.name) : category.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields equals compares, using a multiplier of 31; for example, with
        // null categoryId and name and customized true, the result is 31*(31*0+0)+1 = 1.
        int result = categoryId != null ? categoryId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (customized ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Category{" +
                "id=" + id +
                ", categoryId='" + categoryId + '\'' +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", description='" + description + '\'' +
                ", color='" + color + '\'' +
                ", colorSelected='" + colorSelected + '\'' +
                ", txtColor='" + txtColor + '\'' +
                ", txtColorSelected='" + txtColorSelected + '\'' +
                ", iconFileName='" + iconFileName + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", customized=" + customized +
                ", synced=" + synced +
                ", type='" + type + '\'' +
                ", orderPriorityWeight=" + orderPriorityWeight +
                ", userOrderPriorityWeight=" + userOrderPriorityWeight +
                ", bucketName='" + bucketName + '\'' +
                ", textImage='" + textImage + '\'' +
                '}';
    }

    /**
     * Converts color string to color code
     */
    public int toColorCode(String strColor) {
        int colorCode = 0;
        try {
            // The brand color replaces strColor only when all three AppConfig settings hold at
            // call time; then every text color resolves to the same value whatever the argument.
            if (AppConfig.bankPrefixEnabled && AppConfig.transactionEditEnabled && StringUtils.isNotEmpty(AppConfig.brandColorHex)) {
                colorCode = Color.parseColor(AppConfig.brandColorHex);
            } else {
                // For example, "#FFFFFFFF" parses to 0xFFFFFFFF, which is -1 as an int; a string
                // that parseColor rejects falls through to the catch and yields 0.
                colorCode = Color.parseColor(strColor);
            }
        } catch (Exception ex) {
        }

        return colorCode;
    }

    /**
     * Returns color
     */
    public int getColorCode() {
        // Fill colors bypass toColorCode, so the brand-color override never reaches them.
        return Utils.getColorCode(getColor());
    }

    /**
     * Returns selected color
     */
    public int getColorSelectedCode() {
        return Utils.getColorCode(getColorSelected());
    }

    /**
     * Returns text color
     */
    public int getTxtColorCode() {
        // Text colors go through toColorCode, so they pick up the brand color when the AppConfig
        // conditions hold.
        return toColorCode(getTxtColor());
    }

    /**
     * Returns text selected color
     */
    public int getTxtColorSelectedCode() {
        return toColorCode(getTxtColorSelected());
    }

    // default category - unknown
    public static Category getDefaultCategory(){
        Category category = new Category();
        category.setCategoryId("2c9f8e9f475907a101475dfe183f0cb8");
        category.setName("Unknown");
        category.setDescription("Unknown");
        category.setColor("#FF9acccd");
        category.setTxtColor("#FFFFFFFF");
        category.setTxtColorSelected("#FFFFFFFF");
        category.setColorSelected("#FFFFFFFF");
        category.setIconFileName("unknown");
        category.setType("expense");
        category.setOrderPriorityWeight(-10);
        category.setDateCreated(new Date(1405997039000L));
        category.setDateModified(new Date(1410860813000L));
        category.setBucketName("default");

        return category;
    }
}
