package com.garsadex.vpn.client.service.appstore;

import android.os.Parcel;
import android.os.Parcelable;

final class AppInfoCreator implements Parcelable.Creator<AppInfo2> {
    @Override
    public AppInfo2 createFromParcel(final Parcel in) {
        return new AppInfo2(in);
    }

    @Override
    public AppInfo2[] newArray(final int size) {
        return new AppInfo2[size];
    }
}
