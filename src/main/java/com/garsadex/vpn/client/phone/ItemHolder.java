package com.garsadex.vpn.client.phone;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the about list, kept in the row's tag.
 */
class ItemHolder {
	final AboutActivity activity;
	ImageView icon;
	TextView name;
	TextView unreadCount;

	ItemHolder(AboutActivity activity) {
		this.activity = activity;
	}
}
