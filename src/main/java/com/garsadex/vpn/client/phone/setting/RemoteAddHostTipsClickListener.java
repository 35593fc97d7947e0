/*
 * Moves from the add-host tips screen to RemoteRcConfActivity. It hands over host info, operation
 * and config by copying static fields of one activity into static fields of the other, not as
 * intent extras, and finishes the tips screen before starting the next one.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.Intent;
import android.view.View;

class RemoteAddHostTipsClickListener implements View.OnClickListener {
    final RemoteAddHostTipsActivity activity;

    RemoteAddHostTipsClickListener(RemoteAddHostTipsActivity remoteAddHostTipsActivity) {
        this.activity = remoteAddHostTipsActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, RemoteRcConfActivity.class);
        RemoteRcConfActivity.serverInfo = RemoteAddHostTipsActivity.remoteHostInfo;
        RemoteRcConfActivity.operation = RemoteAddHostTipsActivity.remoteHostCallback;
        RemoteRcConfActivity.config = RemoteAddHostTipsActivity.remoteHostJson;
        this.activity.finish();
        this.activity.startActivity(intent);
    }
}
