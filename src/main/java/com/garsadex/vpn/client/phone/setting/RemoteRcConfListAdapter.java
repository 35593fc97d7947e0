/*
 * Feeds the host list of RemoteRcConfListActivity, one JSONObject per host, into a list view. Each
 * row shows hostName on its first line and host on its second, with the localized default-host
 * label appended when defaultHost is true. The row's settings button carries its position as a
 * tag, which RemoteRcConfListItemClickListener uses to find the host again.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.util.ArrayList;

import org.json.JSONObject;

class RemoteRcConfListAdapter extends BaseAdapter {
    final RemoteRcConfListActivity activity;
    private Context context;
    /**
     * Package-private so RemoteRcConfListItemClickListener can read entries by position; setItems
     * replaces the whole list.
     */
    ArrayList<JSONObject> items;

    public RemoteRcConfListAdapter(RemoteRcConfListActivity remoteRcConfListActivity, Context context, ArrayList<JSONObject> arrayList) {
        this.activity = remoteRcConfListActivity;
        this.context = context;
        this.items = arrayList;
    }

    /**
     * Only swaps the reference; the list view is redrawn only once notifyDataSetChanged is called.
     */
    public void setItems(ArrayList<JSONObject> arrayList) {
        this.items = arrayList;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by the position stored in the button tag
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view argument is not used.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.remote_rc_conf_list_listitem, viewGroup, false);
        JSONObject jSONObject = this.items.get(position);
        TextView textView = (TextView) relativeLayout.findViewById(R.id.remoteNameTipTextView);
        TextView hostView = (TextView) relativeLayout.findViewById(R.id.defaultRemoteTipTextView);
        ImageButton imageButton = (ImageButton) relativeLayout.findViewById(R.id.rcCfgImageButton);
        // optString gives an empty string when hostName or host is missing, and optBoolean gives
        // false for a missing defaultHost, so such rows show blank text and no default label.
        String optString = jSONObject.optString("hostName");
        String host = jSONObject.optString("host");
        textView.setText(optString);
        if (Boolean.valueOf(jSONObject.optBoolean("defaultHost")).booleanValue()) {
            // For host "h1" marked as default, the second line reads h1 followed by the
            // default-host string in brackets.
            hostView.setText(String.format("%s(%s)", new Object[]{host, this.activity.getString(R.string.rdp_default_host)}));
        } else {
            hostView.setText(host);
        }
        // The position lets the click listener find the host entry of this row
        imageButton.setTag(Integer.valueOf(position));
        imageButton.setOnClickListener(new RemoteRcConfListItemClickListener(this));
        return relativeLayout;
    }
}
