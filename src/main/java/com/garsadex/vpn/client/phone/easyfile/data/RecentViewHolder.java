package com.garsadex.vpn.client.phone.easyfile.data;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the recent files list, kept in the row's tag.
 */
class RecentViewHolder
{
	ImageView icon;
	TextView name;
	ImageView arrow;
	TextView detail;
}
