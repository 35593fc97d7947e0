/*
 * Timer task that, when it fires, posts a what-10 message to the activity's handler. The message
 * carries the activity's session and the owner's reconnectState as read at that moment.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.os.Message;

import java.util.TimerTask;

class ReconnectTask extends TimerTask
{

    ReconnectTask(ReconnectionTimer timer)
    {
        owner = timer;
    }

    public void run()
    {
        Message msg = Message.obtain();
        msg.what = 10;
        msg.obj = owner.activity.session;
        msg.arg1 = owner.reconnectState;
        owner.activity.handler.sendMessage(msg);
    }

    final ReconnectionTimer owner;
}
