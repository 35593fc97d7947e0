package com.garsadex.vpn.client.phone.easyfile.data;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the file manager hub, kept in the row's tag.
 */
class FileCategoryViewHolder
{
	ImageView icon;
	TextView title;
	Button count;
}
