/*
 * The Parcelable.Creator that rebuilds SheetParams from a Parcel and makes typed arrays,
 * forwarding to the SheetParams Parcel constructor.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class SheetParamsCreator implements Parcelable.Creator<SheetParams> {
    public SheetParams createParams(Parcel source) {
        return new SheetParams(source);
    }

    public SheetParams[] createParamsArray(int size) {
        return new SheetParams[size];
    }


    @Override
    public SheetParams createFromParcel(Parcel source) {
        return createParams(source);
    }

    @Override
    public SheetParams[] newArray(int size) {
        return createParamsArray(size);
    }
}
