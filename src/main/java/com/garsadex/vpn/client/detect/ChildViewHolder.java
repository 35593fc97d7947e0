/*
 * Holds one child row's entry and the views of whichever layout it was built with, table or
 * normal.
 */
package com.garsadex.vpn.client.detect;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

class ChildViewHolder
{
	DetectResultEntry	item;
	View	         tableLayout;
	View	         normalLayout;
	ImageView	     resultIcon;
	TextView	     descName;
	TextView	     descValue;
	ListView	     tableList;
}
