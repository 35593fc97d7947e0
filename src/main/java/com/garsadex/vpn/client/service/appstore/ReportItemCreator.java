package com.garsadex.vpn.client.service.appstore;

import android.os.Parcel;
import android.os.Parcelable;

final class ReportItemCreator implements Parcelable.Creator<ReportItem> {
    @Override
    public ReportItem createFromParcel(final Parcel in) {
        return new ReportItem(in);
    }

    @Override
    public ReportItem[] newArray(final int size) {
        return new ReportItem[size];
    }
}
