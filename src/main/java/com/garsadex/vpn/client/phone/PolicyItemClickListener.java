/*
 * Item click listener that records the tapped position in the activity's DevicePolicyAdapter and
 * refreshes the list, so getView marks only that row as selected.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;
import android.widget.AdapterView;

class PolicyItemClickListener implements AdapterView.OnItemClickListener
{
    final MdmDevicePolicyActivity activity;
    
    PolicyItemClickListener(MdmDevicePolicyActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        activity.adapter.setSelectedPosition(position);
        activity.adapter.notifyDataSetChanged();
    }
}
