/*
 * Reads shell messages arriving on the VDI com channel and drives session setup from them. Each
 * message body begins with a window handle and a data length, after which onMessage acts by type.
 * Setup replies trigger writes through conn.comWriteVChannel, heartbeat replies reset the
 * inherited missed-beat counter, and failure types change the connection status. Types not listed
 * in the switch are only logged.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;

/**
 * Handles shell messages received on the VDI com virtual channel.
 */
public class VDIComReadVChannelV20 extends RappReadVChannel {

    private static final String TAG = "VDIComReadVChannelV20";

    public VDIComReadVChannelV20(RdpConn conn) {
        super(conn);
    }

    @Override
    public void onMessage(int type, RdpPacket body) {
        int status;
        // Both header fields are read for every type before the switch, so handlers such as
        // onSoftInput start reading at the payload.
        int hwnd = body.readIntBE();
        int datalen = body.readIntBE();
        Log.logDebug(TAG, String.format("process msg type = %x, hwnd = %x, datalen = %d", type, hwnd, datalen));
        switch (type) {
        case 0:
            Log.logDebug(TAG, "<= SHELL_CMTS_INIT_READY");
            conn.unrecoverable(true);
            // unrecoverable(true) is set before the writer is asked for message 61443, which
            // VDIComWriteVChannelV20 sends as its client-version packet; CONFIG_OK later clears
            // the flag.
            conn.comWriteVChannel.dispatchMessage(61443, null);
            break;
        case 2:
            Log.logDebug(TAG, "<= SHELL_CMTS_CONFIG_OK");
            conn.unrecoverable(false);
            onShellConfigured();
            break;
        case 176:
            Log.logDebug(TAG, "<= SHELL_CMTS_SERVER_VERSION");
            // The options message is dispatched before the config-ok message, in that order.
            conn.comWriteVChannel.dispatchMessage(61505, null);
            conn.comWriteVChannel.dispatchMessage(61519, null);
            break;
        case 96:
            Log.logDebug(TAG, "<= SHELL_CMTS_SHELL_HEARTBEAT");
            missedBeats = 0;
            break;
        case 49:
            Log.logDebug(TAG, "<= SHELL_CMTS_KEYBOARD");
            onSoftInput(body);
            break;
        case 3:
            Log.logDebug(TAG, "<= SHELL_CMTS_SHELL_CONFIG_FAILED");
            conn.changeStatus(1073741828);
            break;
        case 177:
            status = 1073741829;
            conn.changeStatus(status);
            break;
        }
    }

    @Override
    protected void onSoftInput(RdpPacket body) {
        // With autoKeyboard off, the three ints stay unread. With it on, hide 0 shows the soft
        // keyboard at (x, y) and any other value hides it.
        if (conn.options.autoKeyboard) {
            int hide = body.readIntBE();
            int x = body.readIntBE();
            int y = body.readIntBE();
            if (hide == 0)
                conn.showSoftInput(x, y, true);
            else
                conn.showSoftInput(x, y, false);
        }
    }

    @Override
    protected void onTrayEvent(RdpPacket pkt) {
    }

    @Override
    protected void onDataPacket(RdpPacket pkt, int proHead) {
    }

    /**
     * The shell is configured: the session becomes usable (status 0x10000000) and the heartbeat
     * starts, as on the RemoteApp shell channel.
     */
    private void onShellConfigured() {
        conn.changeStatus(0x10000000);
        stopHeartbeat();
        startHeartbeat();
    }

}
