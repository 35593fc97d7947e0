/*
 * Rebuilds PolicyStatus from a Parcel through its package-private constructor, and makes typed
 * arrays for Android's Parcelable machinery.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Parcel;
import android.os.Parcelable;

final class PolicyStatusCreator implements Parcelable.Creator<PolicyStatus> {
    @Override
    public PolicyStatus createFromParcel(Parcel source) {
        return new PolicyStatus(source);
    }

    @Override
    public PolicyStatus[] newArray(int size) {
        return new PolicyStatus[size];
    }
}
