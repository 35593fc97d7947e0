package com.garsadex.vpn.client.phone.easyfile.data;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the file list, kept in the row's tag.
 */
class FileViewHolder
{
	ImageView icon;
	TextView name;
	CheckBox check;
	ImageView arrow;
	TextView detail;
	ImageView typeStatus;
}
