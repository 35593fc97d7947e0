/*
 * Opens SessionsMListActivity when any button of the dialog is pressed, using request code 0 and
 * no child activity.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.content.Intent;

import com.garsadex.vpn.client.phone.resource.SessionsMListActivity;

class SessionListClickListener implements DialogInterface.OnClickListener {
    final ResourceTabActivity activity;
    SessionListClickListener(ResourceTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /**查看会话列表，启动SessionsMListActivity*/
        Intent intent = new Intent(activity, SessionsMListActivity.class);
        activity.startActivityFromChild(null, intent, 0);
    }
}
