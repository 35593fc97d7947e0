/*
 * Adapter that shows device-policy rows from a list of maps owned by MdmDevicePolicyActivity,
 * reading each row's description from KEY_DESC and its value from KEY_TEXT. Rows are inflated once
 * and reused through a DevicePolicyViewHolder kept as the row tag. PolicyItemClickListener sets
 * selectedPosition and refreshes the list, after which only that row's value view is marked
 * selected. Values at positions 2, 4 and 5 turn red when they equal particular string resources.
 */
package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.emm.EMMUtils;

import java.util.List;
import java.util.Map;

public class DevicePolicyAdapter extends BaseAdapter
{
    final MdmDevicePolicyActivity activity;
    
    private List<Map<String,Object>> items;
    private LayoutInflater inflater;
    
    private ColorStateList defaultTextColors;
    
    /**
     * -1 matches no position, so no row starts out selected.
     */
    private int selectedPosition = -1;
    
    /**
     * The list is held as given, not copied, so changes made to it appear after
     * notifyDataSetChanged.
     */
    public DevicePolicyAdapter(MdmDevicePolicyActivity activity, Context context, List items)
    {
        this.activity = activity;
        
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }
    
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DevicePolicyViewHolder holder = null;
        View row = null;
        
        if (convertView == null)
        {
            row = inflater.inflate(R.layout.mdm_device_policy_item, null);
            holder = new DevicePolicyViewHolder(this);
            holder.descView = (TextView) row.findViewById(R.id.policyDesc);
            holder.textView = (TextView) row.findViewById(R.id.policyText);
            // Captured once from the first inflated row, so reused rows that were painted red can
            // be reset.
            if (defaultTextColors == null)
            {
                defaultTextColors = holder.textView.getTextColors();
            }
        }
        else
        {
            row = convertView;
            holder = (DevicePolicyViewHolder) convertView.getTag();
        }
        
        // Set on every bind, since a recycled row may still carry the selected state of the
        // position it showed before.
        if (selectedPosition == position)
        {
            row.findViewById(R.id.policyText).setSelected(true);
        }
        else
        {
            row.findViewById(R.id.policyText).setSelected(false);
        }
        
        row.setTag(holder);
        
        final Map<String,Object> deviceItem = items.get(position);
        
        if(deviceItem != null)
        {
            holder.descView.setText(EMMUtils.safeToString(deviceItem.get("KEY_DESC")));
            holder.textView.setText(EMMUtils.safeToString(deviceItem.get("KEY_TEXT")));
        }
        
        // Resetting first keeps red from an earlier position off this row.
        holder.textView.setTextColor(defaultTextColors);
        
        // highlight non-compliant states in red
        if (position == 2
                && holder.textView.getText().equals(activity.getString(R.string.mdm_device_invalid)))
        {
            holder.textView.setTextColor(activity.getResources()
                    .getColor(R.color.red));
        }

        // The red checks compare the shown text with a resource string, so the map value must
        // match that string exactly.
        if (position == 4
                && holder.textView.getText().equals(activity.getString(R.string.mdm_any_password)))
        {
            holder.textView.setTextColor(activity.getResources()
                    .getColor(R.color.red));
        }
        
        if (position == 5
                && holder.textView.getText().equals(activity.getString(R.string.mdm_app_invalid)))
        {
            holder.textView.setTextColor(activity.getResources()
                    .getColor(R.color.red));
        }
        
        return row;
    }
}
