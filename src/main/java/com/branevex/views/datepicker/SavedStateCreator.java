/*
 * Parcel creator behind the picker's saved-state CREATOR field; it rebuilds the state from a
 * parcel and sizes arrays during unparceling.
 */
package com.branevex.views.datepicker;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new DatePicker.SavedState(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DatePicker.SavedState[size];
    }
}
