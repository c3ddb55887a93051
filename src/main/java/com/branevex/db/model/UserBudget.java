/*
 * Holds one user's monthly budget figures as an ORMLite row in the user_budget table and as Gson
 * JSON keyed budgetId. All amounts default to 0.0 and adjustForAnnual starts true. equals and
 * hashCode compare every stored field except synced, treating doubles by their exact bit patterns.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "user_budget")
public class UserBudget extends BaseObject implements Parcelable, Serializable {
    
    /**
     * ORMLite generates this id on insert but also accepts a preset one.
     */
    @SerializedName("budgetId")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id;

    @DatabaseField(columnName = "user_id")
    String userId;

    @DatabaseField(columnName = "monthly_amount", columnDefinition = "double default 0", canBeNull = false)
    double monthlyAmount = 0.0;

    @DatabaseField(columnName = "current_monthly_amount", columnDefinition = "double default 0", canBeNull = false)
    double currentMonthAmount = 0.0;

    @DatabaseField(columnName = "monthly_padding", columnDefinition = "double default 0", canBeNull = false)
    double monthlyPadding = 0.0;

    @DatabaseField(columnName = "adjust_for_annual", columnDefinition = "double default 0", canBeNull = false)
    boolean adjustForAnnual = true;

    /**
     * Not part of equals or hashCode, so marking a budget synced does not change its equality.
     */
    @DatabaseField
    boolean synced = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getMonthlyAmount() {
        return monthlyAmount;
    }

    public void setMonthlyAmount(double monthlyAmount) {
        this.monthlyAmount = monthlyAmount;
    }

    public double getCurrentMonthAmount() {
        return currentMonthAmount;
    }

    public void setCurrentMonthAmount(double currentMonthAmount) {
        this.currentMonthAmount = currentMonthAmount;
    }

    public double getMonthlyPadding() {
        return monthlyPadding;
    }

    public void setMonthlyPadding(double monthlyPadding) {
        this.monthlyPadding = monthlyPadding;
    }

    public boolean isAdjustForAnnual() {
        return adjustForAnnual;
    }

    public void setAdjustForAnnual(boolean adjustForAnnual) {
        this.adjustForAnnual = adjustForAnnual;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN, but 0.0 and -0.0 are different.
     * This matches the bit-based hashing in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserBudget)) return false;

        UserBudget that = (UserBudget) o;

        if (adjustForAnnual != that.adjustForAnnual) return false;
        if (Double.compare(that.currentMonthAmount, currentMonthAmount) != 0) return false;
        if (id != that.id) return false;
        if (Double.compare(that.monthlyAmount, monthlyAmount) != 0) return false;
        if (Double.compare(that.monthlyPadding, monthlyPadding) != 0) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    /**
     * Each double is folded from its 64 bits into an int by XORing the upper half into the lower
     * half. This uses the same fields as equals, so equal budgets always hash the same.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = id;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        temp = Double.doubleToLongBits(monthlyAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(currentMonthAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(monthlyPadding);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (adjustForAnnual ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserBudget{");
        sb.append("id=").append(id);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", monthlyAmount=").append(monthlyAmount);
        sb.append(", currentMonthAmount=").append(currentMonthAmount);
        sb.append(", monthlyPadding=").append(monthlyPadding);
        sb.append(", adjustForAnnual=").append(adjustForAnnual);
        sb.append('}');
        return sb.toString();
    }
}
