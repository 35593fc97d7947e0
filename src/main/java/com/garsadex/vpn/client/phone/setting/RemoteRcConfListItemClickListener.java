/*
 * Handles a tap on a host row's settings button: it reads the row position from the button's
 * Integer tag, stores that host as the activity's currentHost, and then calls showDialog(1).
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

import org.json.JSONObject;

class RemoteRcConfListItemClickListener implements View.OnClickListener {
    final RemoteRcConfListAdapter adapter;

    RemoteRcConfListItemClickListener(RemoteRcConfListAdapter remoteRcConfListAdapter) {
        this.adapter = remoteRcConfListAdapter;
    }

    @Override
    public void onClick(View view) {
        this.adapter.activity.currentHost = (JSONObject) this.adapter.items.get(((Integer) view.getTag()).intValue());
        this.adapter.activity.showDialog(1);
    }
}
