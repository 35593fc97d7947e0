package com.garsadex.vpn.rdp.proto.channels.logon;

import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.channels.BaseChannel;

/**
 * Base of the channel that reads the remote logon state and errors (channel 3).
 */
public abstract class LogonReadChannel extends BaseChannel
{
    public LogonReadChannel(RdpConn conn)
    {
        super(3, conn);
    }
}
