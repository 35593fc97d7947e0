package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for DialogParams.
 */
final class DialogParamsCreator implements Parcelable.Creator<DialogParams> {

    @Override
    public DialogParams createFromParcel(Parcel source) {
        return new DialogParams(source);
    }

    @Override
    public DialogParams[] newArray(int size) {
        return new DialogParams[size];
    }
}
