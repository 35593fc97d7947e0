/*
 * Turns numeric message types into fixed-layout packets and sends them over a shell virtual
 * channel. dispatchMessage is the single entry point: it maps each type to a send method, pulls
 * any arguments out of the Bundle, and reports failure by returning false. Every packet starts
 * with a 10-byte header: a 2-byte big-endian type, a 4-byte word that carries a window handle
 * where one applies and 0 otherwise, and a 4-byte body length. That many body bytes follow. Each
 * send method throws RdpException when sendPacket reports failure, and dispatchMessage catches and
 * logs it.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import android.os.Bundle;

import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.tray.TrayIcon;

import java.io.UnsupportedEncodingException;

public class ShellWriteChannelV2 extends RappWriteVChannelBase {

    private static final String TAG = "RappComWriteVChannel";

    public ShellWriteChannelV2(RdpConn conn) {
        super(conn);
    }

    /**
     * Returns true for every type, including unknown ones that are only logged, and false only
     * when a send method or a Bundle read throws. data may be null for types that read nothing
     * from it, but a type that reads data from a null Bundle throws NullPointerException, which is
     * caught and turned into false.
     */
    @Override
    public boolean dispatchMessage(int msgType, Bundle data) {
        try {
            switch (msgType) {
                case 61488:
                    sendHeartbeat();
                    break;
                case 61166:
                // Both 61166 and 65535 send the same packet, whose header always carries type
                // 65535.
                case 65535:
                    sendSessionInfo();
                    break;
                case 61505:
                    sendRetainTime();
                    break;
                case 61519:
                    sendKeyboardState();
                    break;
                case 61455:
                    sendLogoff();
                    break;
                case 61457:
                    sendMouseEvent(data.getInt("flags"), data.getInt("param1"), data.getInt("param2"));
                    break;
                case 61521:
                    // The int in param1 is cast to one UTF-16 char, so only its low 16 bits
                    // survive; for example, 65 sends "A".
                    sendText("" + (char) data.getInt("param1"));
                    break;
                case 61473:
                    int flags = data.getInt("flags");
                    int wheelAmount = flags;
                    // bit 8 of the flags carries the direction, the low byte the amount
                    if ((wheelAmount & 256) == 0) {
                        // Bit 8 clear: for example, flags 0x005 gives -5.
                        wheelAmount = -(wheelAmount & 0xff);
                    } else {
                        // Bit 8 set: for example, flags 0x105 gives +5. In both cases every bit
                        // above bit 8 is dropped.
                        wheelAmount &= 0xff;
                    }
                    // param1 and param2 are passed in as x and y, but sendHorizontalWheel writes
                    // only the signed amount.
                    sendHorizontalWheel(wheelAmount, data.getInt("param1"), data.getInt("param2"));
                    break;
                case 61440:
                    sendLaunchApp(data);
                    break;
                case 61441:
                    sendWorkArea();
                    break;
                case 61475:
                    setShellWindowTopmost(data.getInt("hWnd"));
                    break;
                case 61474:
                    destroyShellWindow(data.getInt("hWnd"));
                    break;
                case 61476:
                    killShellWindow(data.getInt("hWnd"));
                    break;
                case 61553:
                    sendOpenDocument(data);
                    break;
                default:
                    Log.logWarn(TAG, "unexpected channel msg type " + Integer.toHexString(msgType));
            }
            return true;
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "Failed sending VChannel message.", e);
            return false;
        }
    }

    @Override
    protected void sendHeartbeat() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_HEARTBEAT =>");
        // The heartbeat bytes never change, so the packet is built once into the inherited
        // cachedPacket and resent unchanged on every later call.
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
        Log.logDebug(TAG, "SHELL_CMTC_VERSION_NET =>");
        // Body is 20 bytes: a 2-byte value 2, the server host as a 16-byte ASCII field, then
        // another 2-byte value 2.
        RdpPacket shell = new RdpPacket(10 + 20);
        /* header */
        shell.writeShortBE(65535);
        shell.writeIntBE(0);
        shell.writeIntBE(20);
        shell.writeShortBE(2);
        shell.writeAscii(conn.csService.getServerHost(), 16);
        shell.writeShortBE(2);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_HEARTBEAT msg failed.");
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

    @Override
    protected void sendLogoff() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_LOGOFF =>");
        RdpPacket shell = new RdpPacket(10);
        /* header */
        shell.writeShortBE(61455);
        shell.writeIntBE(0);
        shell.writeIntBE(0);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_LOGOFF msg failed.");
        }
    }

    @Override
    protected void sendRetainTime() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_SETOPTS =>");
        // Body is 32 bytes: an option word (61 when sessions are reused, 29 otherwise), the retain
        // time, a zero word, svpnId, then 16 cookie bytes from getCertificate.
        RdpPacket shell = new RdpPacket(10 + 32);
        byte[] cookie = conn.csService.getCertificate();
        /* header */
        shell.writeShortBE(61505);
        shell.writeIntBE(0);
        shell.writeIntBE(32);
        /* option field */
        shell.writeIntBE(conn.options.reuseSessions ? 61 : 29);
        shell.writeIntBE(conn.options.retainTime);
        shell.writeIntBE(0);
        shell.writeIntBE(conn.options.svpnId);
        /* cookie data */
        shell.copyIn(cookie, 0, shell.getPosition(), 16);
        // copyIn was given the current position as its target, and this skip moves past those 16
        // bytes so that markEnd closes the packet after the cookie.
        shell.skip(16);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SETOPTS msg failed.");
        }
    }

    protected void sendOpenDocument(Bundle data) throws RdpException, UnsupportedEncodingException {
        Log.logDebug(TAG, "SHELL_CMTC_OPEN_DOCUMENT =>");
        int rcid = data.getInt("rcid");
        int storageId = data.getInt("storageid");
        String filePath = data.getString("filepath");
        // Body is 8 + 260 = 268 bytes: rcid, storage id, then the path as a 260-byte UTF-8 field.
        RdpPacket shell = new RdpPacket(10 + 8 + 260);
        /* header */
        shell.writeShortBE(61553);
        shell.writeIntBE(0);
        shell.writeIntBE(8 + 260);

        shell.writeIntBE(rcid);
        shell.writeIntBE(storageId);
        shell.writeUtf8(filePath, 260);
        shell.markEnd();
        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_OPEN_DOCUMENT msg failed.");
        }
    }

    @Override
    protected void sendLaunchApp(Bundle data) throws RdpException, UnsupportedEncodingException {
        Log.logDebug(TAG, "SHELL_CMTC_STARTAPP =>");
        // The launch is refused, with a log entry and no exception, until the connection status
        // has bit 0x10000000 set; VDIComReadVChannelV20 sets that value on SHELL_CMTS_CONFIG_OK.
        if ((conn.getStatus() & 0x10000000) == 0) {
            Log.logError(TAG, "remote server has not ready");
            return;
        }

        int rcid = data.getInt("rcid");
        String appPath = data.getString("apppath");
        String appParam = data.getString("appparam");
        String appDir = data.getString("appdir");
        boolean noShell = conn.options.rcType == 3;
        // Device type 3 adds one extra 4-byte flag to the body, and that flag is 1 only when
        // rcType is 3.
        boolean hasDocOpenWith = SystemConfiguration.getInstance().getDeviceType() == 3;

        // fill cmd msg struct
        int bodylen = (hasDocOpenWith ? 12 : 8) + 260 + 720 + 260;
        // Example: with the extra flag the body is 12 + 260 + 720 + 260 = 1252 bytes, without it
        // 1248. The header length field below reuses the same bodylen, so the two always agree.
        RdpPacket shell = new RdpPacket(10 + bodylen);
        // fill header of packet.
        shell.writeShortBE(61440);
        shell.writeIntBE(0);// HWND
        shell.writeIntBE(bodylen);

        // fill body of packet.
        shell.writeIntBE(rcid);
        shell.writeIntBE(0);
        if (hasDocOpenWith) {
            shell.writeIntBE(noShell ? 1 : 0);
        }
        shell.writeUtf8(appPath, 260);
        shell.writeUtf8(appParam, 720);
        shell.writeUtf8(appDir, 260);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_STARTAPP msg failed.");
        }
    }

    @Override
    protected void sendTrayMouse(TrayIcon ti, int type, int x, int y)
            throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_TRAYMSG =>");
        // Body is 20 bytes: callback, nid, event type, x, and a vertical value of options.height
        // less 22, the same 22-pixel reduction that sendWorkArea can apply.
        RdpPacket shell = new RdpPacket(10 + 20);
        /* header */
        shell.writeShortBE(61457);
        // The header word carries the tray icon's window handle instead of 0.
        shell.writeIntBE(ti.getHwnd());
        shell.writeIntBE(20);
        /* body */
        shell.writeIntBE(ti.getCallback());
        shell.writeIntBE(ti.getNid());
        shell.writeIntBE(type);
        shell.writeIntBE(x);
        shell.writeIntBE(conn.options.height - 22);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_TRAYMSG msg failed.");
        }
    }

    @Override
    protected void sendWorkArea() throws RdpException {
        Log.logDebug(TAG, "SHELL_CMTC_SET_WORKAREA =>");
        RdpPacket shell = new RdpPacket(10 + 16);
        /* header */
        shell.writeShortBE(61441);
        shell.writeIntBE(0);
        shell.writeIntBE(16);
        int height;
        // The 22-pixel reduction applies only for rcType 2 or 5, and is skipped when the display
        // mode is 5 or more with no tray icons. Example: height 800 with rcType 2 gives 778 at
        // display mode 3, but 800 at display mode 6 with a tray count of 0.
        if (!(conn.csService.getDisplayMode() >= 5 && conn.getTrayCount() == 0)) {
            switch (conn.options.rcType) {
            case 2:
            case 5:
                height = conn.options.height - 22;
                break;
            default:
                height = conn.options.height;
                break;
            }
        } else {
            height = conn.options.height;
        }
        /* body */
        shell.writeIntBE(0);
        shell.writeIntBE(0);
        shell.writeIntBE(conn.options.width);
        shell.writeIntBE(height);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SET_WORKAREA msg failed.");
        }
    }

    protected void sendHorizontalWheel(int direction, int x, int y) throws RdpException {
        // Body is one 4-byte signed amount, so a negative wheel value goes out as its
        // two's-complement int.
        RdpPacket shell = new RdpPacket(10 + 4);
        shell.writeShortBE(61473);
        shell.writeIntBE(0);
        shell.writeIntBE(4);
        shell.writeIntBE(direction);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SEND_HWHEEL_EVENT msg failed.");
        }
    }

    protected void setShellWindowTopmost(int hwnd) throws RdpException {
        // The three window commands share one layout: header only, with the target window handle
        // in the header word and a body length of 0.
        RdpPacket shell = new RdpPacket(10);
        shell.writeShortBE(61475);
        shell.writeIntBE(hwnd);
        shell.writeIntBE(0);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SHELLWINDOW_TOPMOST msg failed.");
        }
    }

    protected void destroyShellWindow(int hwnd) throws RdpException {
        // Same header-only layout as setShellWindowTopmost; only the type differs.
        RdpPacket shell = new RdpPacket(10);
        shell.writeShortBE(61474);
        shell.writeIntBE(hwnd);
        shell.writeIntBE(0);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SHELLWINDOW_DESTORY msg failed.");
        }
    }

    protected void killShellWindow(int hwnd) throws RdpException {
        // Same header-only layout, with its own type.
        RdpPacket shell = new RdpPacket(10);
        shell.writeShortBE(61476);
        shell.writeIntBE(hwnd);
        shell.writeIntBE(0);
        shell.markEnd();
        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_SHEELWINDOW_KILL msg failed.");
        }
    }

    private void sendText(String text) throws RdpException, UnsupportedEncodingException {
        text = new String(text.getBytes(), "UTF-8");
        // The length is counted in UTF-8 bytes, not chars. For example, "é" gives len 2, so the
        // header length is 2 and writeUtf8 gets exactly a 2-byte field with no padding.
        int len = text.getBytes("UTF-8").length;
        RdpPacket shell = new RdpPacket(10 + len);
        /* header */
        shell.writeShortBE(61521);
        shell.writeIntBE(0);
        shell.writeIntBE(len);
        shell.writeUtf8(text, len);
        shell.markEnd();

        if (!sendPacket(shell)) {
            throw new RdpException("send SHELL_CMTC_HEARTBEAT msg failed.");
        }
    }

}
