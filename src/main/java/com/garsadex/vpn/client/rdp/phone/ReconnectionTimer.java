/*
 * Named Timer that schedules a one-shot ReconnectTask. Type 1 fires after 30 s and type 2 after 2
 * s. Other types schedule nothing, though reconnectState still takes the type.
 */
package com.garsadex.vpn.client.rdp.phone;

import java.util.Timer;

class ReconnectionTimer extends Timer
{
    int reconnectState = 0;

    public ReconnectionTimer(RdpViewActivity activity)
    {
        super("Reconnection Timer");
        this.activity = activity;
    }

    public void scheduleReconnect(int type)
    {
        reconnectState = type;
        if (type == 1)
            schedule(new ReconnectTask(this), 30000L);
        else if (type == 2) schedule(new ReconnectTask(this), 2000L);
    }

    final RdpViewActivity activity;
}
