package com.garsadex.vpn.client.phone.easyfile.data;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the target folder list, kept in the row's tag.
 */
class ViewHolder
{
	ImageView icon;
	TextView name;
	CheckBox select;
	ImageView arrow;
	TextView detail;
}
