/*
 * Builds and sends the VDI variant of the shell messages through dispatchMessage, which maps six
 * message types to send methods and returns false only when one of them throws. Packets use the
 * same 10-byte header as ShellWriteChannelV2: a 2-byte type, a 4-byte word left at 0 here, and a
 * 4-byte body length. Logoff, app launch and tray input are empty overrides, so calls to them send
 * nothing on this channel.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import android.os.Bundle;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.tray.TrayIcon;

/**
 * Sends shell messages on the VDI com virtual channel.
 */
public class VDIComWriteVChannelV20 extends RappWriteVChannelBase {

    private static final String TAG = "VDIComWriteVChannelV20";

    public VDIComWriteVChannelV20(RdpConn conn) {
        super(conn);
    }

    /**
     * Unknown types are logged and still return true. data is never read here, so a null Bundle
     * works for every handled type.
     */
    @Override
    public boolean dispatchMessage(int msgType, Bundle data) {
        try {
            switch (msgType) {
            case 61488:
                sendHeartbeat();
                break;
            case 61505:
                sendRetainTime();
                break;
            case 61519:
                sendKeyboardState();
                break;
            case 61443:
                sendSessionInfo();
                break;
            case 61441:
                sendWorkArea();
                break;
            case 61444:
                sendCloseDesktop();
                break;
            default:
                Log.logWarn(TAG, "unexpected channel msg type " + Integer.toHexString(msgType));
                break;
            }

            return true;
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "Failed sending VChannel message.\n", e);
            return false;
        }
    }

    @Override
    protected void sendHeartbeat() throws RdpException {
        // Built once into the inherited cachedPacket and resent unchanged on each heartbeat.
        if (cachedPacket == null) {
            cachedPacket = new RdpPacket(10);
            cachedPacket.writeShortBE(61488);
            cachedPacket.writeIntBE(0);
            cachedPacket.writeIntBE(0);
            cachedPacket.markEnd();
        }

        if (!sendPacket(cachedPacket)) {
            throw new RdpException("send SHELL_CMTC_HEARTBEAT msg failed.");
        }
    }

    @Override
    protected void sendSessionInfo() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_CLIENT_VERSION =>");
        // Body is 20 bytes: the 2-byte values 2 and 32, then 16 skipped bytes. Unlike
        // ShellWriteChannelV2, no host name is written.
        RdpPacket shell = new RdpPacket(10 + 20);
        /* header */
        shell.writeShortBE(61443);
        shell.writeIntBE(0);
        shell.writeIntBE(20);
        /* body */
        shell.writeShortBE(2);
        shell.writeShortBE(32);
        shell.skip(16);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_CLIENT_VERSION msg failed.");
        }
    }

    @Override
    protected void sendKeyboardState() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_SESSION_CONFIG_OK =>");

        RdpPacket shell = new RdpPacket(10);
        /* header */
        shell.writeShortBE(61519);
        shell.writeIntBE(0);
        shell.writeIntBE(0);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SESSION_CONFIG_OK msg failed.");
        }
    }

    /**
     * Sends nothing, and dispatchMessage routes no type here.
     */
    @Override
    protected void sendLogoff() {
    }

    @Override
    protected void sendRetainTime() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_SETOPTS =>");
        // Same 32-byte layout as ShellWriteChannelV2.sendRetainTime, except that the option word
        // is 41 when sessions are reused and 9 otherwise.
        RdpPacket shell = new RdpPacket(10 + 32);
        byte[] cookie = conn.csService.getCertificate();
        /* header */
        shell.writeShortBE(61505);
        shell.writeIntBE(0);
        shell.writeIntBE(32);
        /* option field */
        shell.writeIntBE(conn.options.reuseSessions ? 41 : 9);
        shell.writeIntBE(conn.options.retainTime);
        shell.writeIntBE(0);
        shell.writeIntBE(conn.options.svpnId);
        /* cookie data */
        shell.copyIn(cookie, 0, shell.getPosition(), 16);
        // skip moves past the 16 cookie bytes placed by copyIn, so markEnd includes them.
        shell.skip(16);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SETOPTS msg failed.");
        }
    }

    /**
     * Sends nothing, and dispatchMessage routes no type here; sendTrayMouse below is empty in the
     * same way.
     */
    @Override
    protected void sendLaunchApp(Bundle data) {
    }

    @Override
    protected void sendTrayMouse(TrayIcon ti, int type, int x, int y) {
    }

    @Override
    protected void sendWorkArea() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_SET_WORKAREA =>");
        RdpPacket shell = new RdpPacket(10 + 16);
        /* header */
        shell.writeShortBE(61441);
        shell.writeIntBE(0);
        shell.writeIntBE(16);
        /* body */
        int height = (conn.getTrayCount() != 0)
                && (conn.options.rcType == 2 || conn.options.rcType == 5)
                        ? conn.options.height - 22 : conn.options.height;
        // Rectangle is left 0, top 0, width, and a height that is cut by 22 only when at least one
        // tray icon exists and rcType is 2 or 5. For example, height 800 with rcType 5 gives 778
        // with one icon and 800 with none.
        shell.writeIntBE(0);
        shell.writeIntBE(0);
        shell.writeIntBE(conn.options.width);
        shell.writeIntBE(height);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SET_WORKAREA msg failed.");
        }
    }

    private void sendCloseDesktop() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_CLOSE_DESKTOP =>");
        // Header only, with a zero window word and a body length of 0.
        RdpPacket shell = new RdpPacket(10);
        /* header */
        shell.writeShortBE(61444);
        shell.writeIntBE(0);
        shell.writeIntBE(0);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_CLOSE_DESKTOP msg failed.");
        }
    }
}
