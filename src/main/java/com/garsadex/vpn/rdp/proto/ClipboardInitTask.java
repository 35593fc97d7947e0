package com.garsadex.vpn.rdp.proto;

import com.garsadex.vpn.rdp.proto.channels.clipboard.ClipboardVChannel;

/**
 * Creates the clipboard channel of a connection on the UI thread, where the clipboard service
 * can be reached.
 */
class ClipboardInitTask implements Runnable
{
    final RdpConn conn;

    ClipboardInitTask(RdpConn conn)
    {
        this.conn = conn;
    }

    @Override
    public void run()
    {
        if (conn.clipboardVChannel == null)
        {
            conn.clipboardVChannel = new ClipboardVChannel(conn);
        }
    }
}
