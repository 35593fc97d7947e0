/*
 * Holds the two text views of one device-policy row, so getView can skip findViewById on reused
 * rows.
 */
package com.garsadex.vpn.client.phone;

import android.widget.TextView;

class DevicePolicyViewHolder
{
    final DevicePolicyAdapter adapter;
    
    TextView textView;
    TextView descView;
    
    DevicePolicyViewHolder(DevicePolicyAdapter adapter)
    {
        this.adapter = adapter;
    }
}
