/*
 * Caches a group row's title and expand-arrow views between reuses.
 */
package com.garsadex.vpn.client.detect;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder
{
	TextView	groupName;
	ImageView	expandIcon;
}
