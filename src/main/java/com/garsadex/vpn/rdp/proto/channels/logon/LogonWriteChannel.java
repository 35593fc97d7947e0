package com.garsadex.vpn.rdp.proto.channels.logon;

import android.os.Bundle;

import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.channels.BaseChannel;

import java.io.UnsupportedEncodingException;

/**
 * Base of the channel that sends the logon credentials (channel 4).
 */
public abstract class LogonWriteChannel extends BaseChannel
{
    public LogonWriteChannel(RdpConn conn)
    {
        super(4, conn);
    }

    /**
     * Sends the packet of this command type, with its parameters if it has any.
     */
    public abstract void handleCommand(int msgType, Bundle b)
        throws RdpException, UnsupportedEncodingException;
}
