package com.garsadex.vpn.client.service.mdm.settings;

import android.os.Parcel;
import android.os.Parcelable;

final class MdmListenerCreator implements Parcelable.Creator<MdmListener> {
	@Override
	public MdmListener createFromParcel(Parcel source) {
		return new MdmListener(source);
	}

	@Override
	public MdmListener[] newArray(int size) {
		return new MdmListener[size];
	}
}
