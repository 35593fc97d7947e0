/*
 * Parcelable creator for LockState: createFromParcel builds one through the LockState(Parcel)
 * constructor, and newArray returns an array of nulls of the given size.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.os.Parcel;
import android.os.Parcelable;

final class LockStateCreator implements Parcelable.Creator<LockState> {
    @Override
    public LockState createFromParcel(Parcel source) {
        return createState(source);
    }

    @Override
    public LockState[] newArray(int size) {
        return newStateArray(size);
    }

    public LockState createState(Parcel source) {
        return new LockState(source);
    }

    public LockState[] newStateArray(int size) {
        return new LockState[size];
    }
}
