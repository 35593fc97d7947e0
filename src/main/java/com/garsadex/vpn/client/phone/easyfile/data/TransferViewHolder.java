package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one row of the transfer list, kept in the row's tag.
 */
class TransferViewHolder
{
	ImageView icon;
	TextView name;
	TextView title;
	View titleLayout;
	ProgressBar progressBar;
	TextView progressText;
	ImageView statusIcon;
	ImageView arrow;
}
