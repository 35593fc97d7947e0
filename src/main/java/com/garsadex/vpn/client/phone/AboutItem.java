/*
 * Holds one About-list row's icon and name resource ids and unread count, plus the unread-count
 * TextView of the row it was last bound to.
 */
package com.garsadex.vpn.client.phone;

import android.widget.TextView;

final class AboutItem {
	public TextView textView;
	public int iconRes; // icon resource id
	public int nameRes; // name resource id
	public int unreadCount;
	final AboutActivity activity;

	public AboutItem(final AboutActivity activity, int iconRes, int nameRes, int unreadCount) {
		super();
		this.activity = activity;
		this.iconRes = iconRes;
		this.nameRes = nameRes;
		this.unreadCount = unreadCount;
	}
}
