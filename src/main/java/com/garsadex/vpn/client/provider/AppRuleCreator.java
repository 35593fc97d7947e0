package com.garsadex.vpn.client.provider;

import android.os.Parcel;
import android.os.Parcelable;

final class AppRuleCreator implements Parcelable.Creator<AppRule> {
	@Override
	public AppRule createFromParcel(Parcel source) {
		return new AppRule(source);
	}

	@Override
	public AppRule[] newArray(int size) {
		return new AppRule[size];
	}
}
