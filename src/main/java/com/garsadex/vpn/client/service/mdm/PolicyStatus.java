/*
 * Parcelable snapshot of MDM policy state: password policy and format, device validity, rooted and
 * app validity flags, latest connect time, and server and backup URLs. writeToParcel and the
 * Parcel constructor use the same field order, with booleans carried as ints.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MDM策略信息
 * 
 */
public class PolicyStatus implements Parcelable {
    public int passwordPolicy = 3;
    public boolean deviceInvalid;
    public boolean deviceRooted;
    public boolean appInvalid;
    public int passwordFormat;
    public long latestConnect;
    public String serverUrl = "";
    public String backupUrl = "";

    public PolicyStatus() {
    }

    /**
     * Reads in writeToParcel's order; any nonzero int becomes true.
     */
    PolicyStatus(Parcel in) {
        passwordPolicy = in.readInt();
        deviceInvalid = in.readInt() != 0 ? true : false;
        deviceRooted = in.readInt() != 0 ? true : false;
        appInvalid = in.readInt() != 0 ? true : false;
        passwordFormat = in.readInt();
        latestConnect = in.readLong();
        serverUrl = in.readString();
        backupUrl = in.readString();
    }

    /**
     * passwordPolicy and backupUrl are not included.
     */
    public String toString() {
        return String
                .format("PolicyStatus serverUrl:%s, deviceInvalid:%b, deviceRooted:%b, appInvalid:%b, passwordFormat:%d, latestConnect:%d",
                        serverUrl, deviceInvalid, deviceRooted, appInvalid, passwordFormat, latestConnect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0 because the reader decodes them with readInt. A new field
        // must be added at the same position in both methods.
        dest.writeInt(passwordPolicy);
        dest.writeInt(deviceInvalid ? 1 : 0);
        dest.writeInt(deviceRooted ? 1 : 0);
        dest.writeInt(appInvalid ? 1 : 0);
        dest.writeInt(passwordFormat);
        dest.writeLong(latestConnect);
        dest.writeString(serverUrl);
        dest.writeString(backupUrl);
    }

    public static final Parcelable.Creator<PolicyStatus> CREATOR = new PolicyStatusCreator();
}
