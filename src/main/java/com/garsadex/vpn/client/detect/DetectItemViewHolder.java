/*
 * Caches the six column text views of one result row, so a recycled row skips the findViewById
 * lookups.
 */
package com.garsadex.vpn.client.detect;

import android.widget.TextView;

/**
 * ClassName: (View持有者)<br/>
 */
class DetectItemViewHolder {
    TextView nameView;
    TextView statusView;
    TextView networkView;
    TextView useTimeView;
    TextView urlView;
    TextView addressView;
}
