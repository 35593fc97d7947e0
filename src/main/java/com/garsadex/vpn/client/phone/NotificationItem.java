package com.garsadex.vpn.client.phone;

/**
 * One MDM notification as shown in the list of MdmNotificationActivity. state is 0 while unread
 * and 1 once opened.
 */
class NotificationItem {
	final MdmNotificationActivity activity;
	final int id;
	final int iconRes;
	final String message;
	final String date;
	int state;

	NotificationItem(MdmNotificationActivity activity, int id, int iconRes, String message, String date, int state) {
		this.activity = activity;
		this.id = id;
		this.iconRes = iconRes;
		this.message = message;
		this.date = date;
		this.state = state;
	}
}
