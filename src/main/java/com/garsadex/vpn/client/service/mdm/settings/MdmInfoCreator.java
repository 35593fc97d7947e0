package com.garsadex.vpn.client.service.mdm.settings;

import android.os.Parcel;
import android.os.Parcelable;

final class MdmInfoCreator implements Parcelable.Creator<MdmInfo> {
	@Override
	public MdmInfo createFromParcel(Parcel source) {
		return new MdmInfo(source);
	}

	@Override
	public MdmInfo[] newArray(int size) {
		return new MdmInfo[size];
	}
}
