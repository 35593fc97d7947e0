/*
 * Parcelable holder for an enable flag, two strings (acIp and acPasswd) and two ints, so the
 * values can cross process boundaries. The Parcel constructor and writeToParcel must keep the same
 * order: flag, acIp, acPasswd, acHeartPort, acInterval.
 */
package com.garsadex.vpn.client.service.mdm.settings;

import android.os.Parcel;
import android.os.Parcelable;

//ac 心跳信息
public class MdmInfo implements Parcelable
{
	public boolean isOpenAcAccessCtl;
	public String acIp;
	public String acPasswd;
	public int acInterval;
	public int acHeartPort;
	
	protected MdmInfo(Parcel in)
	{
		// The boolean travels as an int of 1 or 0, and any non-zero value reads back as true.
		isOpenAcAccessCtl = in.readInt() != 0;
		acIp = in.readString();
		acPasswd = in.readString();
		acHeartPort = in.readInt();
		acInterval = in.readInt();
	}
	
	/**
	 * Android finds this static field by name to rebuild instances from a Parcel.
	 */
	public static final Creator<MdmInfo> CREATOR = new MdmInfoCreator();
	
	public MdmInfo()
	{
		
	}
	
	@Override
	public String toString()
	{
		StringBuilder tempSB = new StringBuilder();
		tempSB.append("AcHeartConfigCache{");
		tempSB.append("isOpenAcAccessCtl: ");
		tempSB.append(isOpenAcAccessCtl);
		tempSB.append(", acIp: ");
		tempSB.append(acIp);
		tempSB.append(", acPasswd: ");
		tempSB.append(acPasswd);
		tempSB.append(", acInterval: ");
		tempSB.append(acInterval);
		tempSB.append(", acHeartPort: ");
		tempSB.append(acHeartPort);
		tempSB.append("}");
		return tempSB.toString();
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(isOpenAcAccessCtl ? 1 : 0);
		dest.writeString(acIp);
		dest.writeString(acPasswd);
		dest.writeInt(acHeartPort);
		dest.writeInt(acInterval);
	}
}
