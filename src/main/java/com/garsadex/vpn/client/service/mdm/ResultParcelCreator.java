/*
 * Parcelable.Creator that rebuilds AuthorizationPolicy objects from a Parcel. The untyped
 * createFromParcel and newArray just delegate to the typed fromParcel and createArray.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Parcel;
import android.os.Parcelable;

final class ResultParcelCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return fromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public AuthorizationPolicy fromParcel(Parcel source) {
        // Field reading is left to the AuthorizationPolicy parcel constructor, which must read in
        // the order its writer used.
        return new AuthorizationPolicy(source);
    }

    public AuthorizationPolicy[] createArray(int size) {
        // Elements are null until filled.
        return new AuthorizationPolicy[size];
    }
}
