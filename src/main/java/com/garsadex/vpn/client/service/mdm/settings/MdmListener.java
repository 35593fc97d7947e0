/*
 * Parcelable holder for an audit enable flag, a string (acAuditIp) and two port ints. It is built
 * either through the four-argument constructor or from a Parcel. writeToParcel and the Parcel
 * constructor must agree on the order flag, acAuditIp, acAuditPort, acKeywordPort, or values end
 * up in the wrong fields.
 */
package com.garsadex.vpn.client.service.mdm.settings;

import android.os.Parcel;
import android.os.Parcelable;

//ac审计信息
public class MdmListener implements Parcelable
{
	public boolean isEnableAudit;
	public String acAuditIp;
	public int acAuditPort;
	public int acKeywordPort;
	
	public MdmListener(boolean isEnableAudit, String acAuditIp, int acAuditPort, int acKeywordPort)
	{
		super();
		this.isEnableAudit = isEnableAudit;
		this.acAuditIp = acAuditIp;
		this.acAuditPort = acAuditPort;
		this.acKeywordPort = acKeywordPort;
	}
	
	protected MdmListener(Parcel in)
	{
		// Written as 1 or 0 by writeToParcel; any non-zero int reads back as true.
		isEnableAudit = in.readInt() != 0;
		acAuditIp = in.readString();
		acAuditPort = in.readInt();
		acKeywordPort = in.readInt();
	}
	
	public static final Creator<MdmListener> CREATOR = new MdmListenerCreator();
	
	@Override
	public String toString()
	{
		StringBuilder tempSB = new StringBuilder();
		tempSB.append("AuditConfigCache{");
		tempSB.append("isEnableAudit: ");
		tempSB.append(isEnableAudit);
		tempSB.append(", acAuditIp: ");
		tempSB.append(acAuditIp);
		tempSB.append(", acAuditPort: ");
		tempSB.append(acAuditPort);
		tempSB.append(", acKeywordPort: ");
		tempSB.append(acKeywordPort);
		tempSB.append("}");
		return tempSB.toString();
	}
	
	public int describeContents()
	{
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(isEnableAudit ? 1 : 0);
		dest.writeString(acAuditIp);
		dest.writeInt(acAuditPort);
		dest.writeInt(acKeywordPort);
	}
}
