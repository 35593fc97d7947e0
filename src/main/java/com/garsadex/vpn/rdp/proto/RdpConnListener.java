package com.garsadex.vpn.rdp.proto;

/**
 * Receives the events of one RdpConn: status changes, repaints, cursor and soft input changes,
 * logon errors and the events of the shell and EIM channels.
 */
public interface RdpConnListener
{
    /**
     * A new connection status, grouped by its top four bits (0x1, 0x2 or 0x4 .. ..).
     */
    void onRdpStatus(int status);

    /**
     * A RemoteApp window change: hWnd and the kind of change.
     */
    void onStatusEvent(int hwnd, int type);

    /**
     * The result of opening a remote document: resource id and result code.
     */
    void onRemoteEvent(int rcid, int result);

    void onError(int reason, String msg);

    /**
     * A dirty rectangle in bitmap pixels.
     */
    void invalidateRect(int x1, int y1, int x2, int y2);

    void onCursorChanged();

    void onScreenUpdate(int x, int y);

    void onCursorPosition(int x, int y, boolean visible);

    void onSessionReady();

    void onSessionClosed();

    void postEvent(int what, int taskId);

    void postEventWithArgs(int what, int taskId, int progress);
}
