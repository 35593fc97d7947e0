package com.garsadex.vpn.client.service.mdm;

import android.os.Parcel;
import android.os.Parcelable;

final class MdmNotificationCreator implements Parcelable.Creator<MdmNotification> {
	@Override
	public MdmNotification createFromParcel(Parcel source) {
		return new MdmNotification(source);
	}

	@Override
	public MdmNotification[] newArray(int size) {
		return new MdmNotification[size];
	}
}
