/*
 * Per-row cache of child views, filled once when a row is inflated and kept in the row's tag, so
 * recycled rows skip findViewById.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * item的view缓存
 */
class ViewHolder {
    ImageView icon;
    TextView name;
    TextView size;
    TextView version;
    TextView desc;
    TextView remark;
    ProgressButton actionButton;
    LinearLayout descLayout;
    TextView descDetail;
    TextView divider;

}
