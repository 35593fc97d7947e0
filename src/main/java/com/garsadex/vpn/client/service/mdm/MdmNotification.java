package com.garsadex.vpn.client.service.mdm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MDM notification (a message the server pushed), as stored in the notification table and
 * handed to the screens through the binder.
 */
public class MdmNotification implements Parcelable {
	public static final Parcelable.Creator<MdmNotification> CREATOR = new MdmNotificationCreator();

	private final int id;
	private final String message;
	private final long time;
	/** 0 unread, 1 read. */
	private final int state;

	public MdmNotification(int id, String message, long time, int state) {
		this.id = id;
		this.message = message;
		this.time = time;
		this.state = state;
	}

	MdmNotification(Parcel source) {
		id = source.readInt();
		message = source.readString();
		time = source.readLong();
		state = source.readInt();
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}

	public int getState() {
		return state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(message);
		dest.writeLong(time);
		dest.writeInt(state);
	}
}
