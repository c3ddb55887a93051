/*
 * Holds, in memory only, a split group member together with its contact, its share of the split
 * and a flag for whether that share is dealt with. It has no database or Parcel mapping, and its
 * fields are package-private.
 */
package com.branevex.db.model;

public class CustomSplitGroupMember {

    SplitGroupMember splitGroupMember;
    Contact contact;
    /**
     * No range is checked; any double, including 0 or negative, is stored as given.
     */
    double splitAmount;
    boolean dealtWith;

    public SplitGroupMember getSplitGroupMember() {
        return splitGroupMember;
    }

    public void setSplitGroupMember(SplitGroupMember splitGroupMember) {
        this.splitGroupMember = splitGroupMember;
    }


    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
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
}
