package com.garsadex.vpn.client.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rule of the app access policy: the app it names (a package or an app name, "*" as a wildcard)
 * and whether installing that app is prohibited.
 */
public class AppRule implements Parcelable {
	public static final Parcelable.Creator<AppRule> CREATOR = new AppRuleCreator();

	private final String name;
	private final boolean installProhibited;

	public AppRule(String name, boolean installProhibited) {
		this.name = name;
		this.installProhibited = installProhibited;
	}

	AppRule(Parcel in) {
		name = in.readString();
		installProhibited = in.readInt() != 0;
	}

	public String getName() {
		return name;
	}

	public boolean isInstallProhibited() {
		return installProhibited;
	}

	/**
	 * True when the given package or app name is the one this rule names; "*" matches any run of
	 * characters.
	 */
	public boolean matches(String appName) {
		if (name == null || appName == null) {
			return false;
		}
		if (name.indexOf('*') < 0) {
			return name.equals(appName);
		}
		StringBuilder regex = new StringBuilder();
		for (String part : name.split("\\*", -1)) {
			if (regex.length() > 0 || name.startsWith("*")) {
				regex.append(".*");
			}
			regex.append(java.util.regex.Pattern.quote(part));
		}
		return appName.matches(regex.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(installProhibited ? 1 : 0);
	}
}
