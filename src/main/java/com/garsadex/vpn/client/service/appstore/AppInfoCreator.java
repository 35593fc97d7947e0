/*
 * Rebuilds StoreAppInfo objects from parcels through its parcel constructor and creates typed
 * arrays; StoreAppInfo.CREATOR holds an instance.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.Parcel;
import android.os.Parcelable;

final class AppInfoCreator implements Parcelable.Creator<StoreAppInfo> {
    @Override
    public StoreAppInfo createFromParcel(final Parcel in) {
        return new StoreAppInfo(in);
    }

    @Override
    public StoreAppInfo[] newArray(final int size) {
        return new StoreAppInfo[size];
    }
}
